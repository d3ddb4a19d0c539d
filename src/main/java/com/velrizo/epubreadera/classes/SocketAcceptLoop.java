package com.velrizo.epubreadera.classes;

import java.io.IOException;

final class SocketAcceptLoop implements Runnable {
    final BaseHttpServer server;

    SocketAcceptLoop(BaseHttpServer baseHttpServer) {
        server = baseHttpServer;
    }

    @Override
    public final void run() {
        // Each accepted socket is handed to its own connection handler; the loop ends when accept fails.
        while (true) {
            try {
                new ConnectionHandler(server,server.serverSocket.accept());
            } catch (IOException e) {
                // Any IOException ends the thread with no retry. This includes the one accept
                // throws when serverSocket is closed.
                return;
            }
        }
    }
}
