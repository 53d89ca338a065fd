package com.ixdaria.multiplayer;

import com.ixdaria.multiplayer.standin.StandInServer;

import java.io.IOException;

import org.junit.AfterClass;
import org.junit.BeforeClass;

/**
 * A test class whose tests run against one stand-in server, which the app is pointed at.
 */
public abstract class StandInServerTest {
    protected static StandInServer server;

    @BeforeClass
    public static void startServer() throws IOException {
        server = new StandInServer();
        server.start(0, 0);
        System.setProperty("ServerBaseUrl", server.getBaseUrl());
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }
}
