/*
 * File stream whose available() always reports the length given at construction, not the bytes
 * left; the int cast truncates lengths above Integer.MAX_VALUE.
 */
package com.velrizo.epubreadera.classes;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;

final class LimitedFileInputStream extends FileInputStream {
    final BaseHttpServer server;
    private final long limit;

    LimitedFileInputStream(BaseHttpServer baseHttpServer, File file, long len) throws FileNotFoundException {
        super(file);
        server = baseHttpServer;
        limit = len;
    }

    @Override
    public final int available() {
        return (int) limit;
    }
}
