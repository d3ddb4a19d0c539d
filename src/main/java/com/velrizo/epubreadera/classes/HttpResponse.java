/*
 * Reply that BaseHttpServer.serve builds and ConnectionHandler writes: a status text, an optional
 * MIME type, extra header properties and a body stream. Both constructors leave the body as an
 * InputStream that is read to its end when the reply is sent. loaded records which constructor was
 * used: true for a caller's stream, false for a string body.
 */
package com.velrizo.epubreadera.classes;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.Properties;

public final class HttpResponse {

    final BaseHttpServer parent;

    /**
     * Each entry is sent as one "name: value" line, with the name exactly as stored.
     */
    public Properties header;
    /**
     * Only stores the stream and marks it loaded, so closeResponse closes it once it is sent;
     * header starts empty.
     */
    public HttpResponse(BaseHttpServer _parent, String _status, String _mimeType, InputStream _stream) {
        parent = _parent;
        header = new Properties();
        loaded = true;
        status = _status;
        mimeType = _mimeType;
        stream = _stream;
    }
    /**
     * Wraps the string as UTF-8 bytes so both constructors leave the same kind of stream to read.
     * If encoding fails, stream stays null.
     */
    public HttpResponse(BaseHttpServer _parent, String _status, String _mimeType, String _data) {
        parent = _parent;
        header = new Properties();
        loaded = false;
        status = _status;
        mimeType = _mimeType;
        try {
            stream = new ByteArrayInputStream(_data.getBytes("UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    public boolean loaded;

    /**
     * Sent as-is after "HTTP/1.0 ", so it must hold both code and reason, such as "404 Not Found".
     */
    public String status;

    /**
     * When null, no Content-Type line is sent.
     */
    public String mimeType;

    public InputStream stream;

    /**
     * A repeated name replaces the earlier value.
     */
    public final void setProperty(String name, String value) {
        header.put(name, value);
    }
}
