package com.velrizo.epubreadera.classes;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.Properties;

public final class ReaderConfig {

    final BaseHttpServer parent;

    public Properties properties;
    /**
     * Only stores the stream and marks it loaded, so closeResponse closes it once it is sent;
     * properties starts empty.
     */
    public ReaderConfig(BaseHttpServer _parent, String _name, String _path, InputStream _stream) {
        parent = _parent;
        properties = new Properties();
        loaded = true;
        name = _name;
        path = _path;
        stream = _stream;
    }
    /**
     * Wraps the string as UTF-8 bytes so both constructors leave the same kind of stream to read.
     * If encoding fails, stream stays null.
     */
    public ReaderConfig(BaseHttpServer _parent, String _name, String _path, String _data) {
        parent = _parent;
        properties = new Properties();
        loaded = false;
        name = _name;
        path = _path;
        InputStream _stream;
        try {
            _stream = new ByteArrayInputStream(_data.getBytes("UTF-8"));
            stream = _stream;
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    public boolean loaded;

    public String name;

    public String path;

    public InputStream stream;

    /**
     * A repeated name replaces the earlier value.
     */
    public final void setProperty(String name, String value) {
        properties.put(name, value);
    }
}
