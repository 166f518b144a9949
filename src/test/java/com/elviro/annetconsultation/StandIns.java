package com.elviro.annetconsultation;

import com.garsadex.gateway.GatewayStub;

import java.io.FileInputStream;
import java.util.Properties;

import server.BackendStub;

/** Starts the stand-in servers of stubs/ once per JVM: the backend (app's HTTP proxy) and the VPN gateway. */
public final class StandIns {
    private static boolean started;

    public static synchronized void start() throws Exception {
        if (started) return;
        BackendStub.start(new Properties());
        Properties gateway = new Properties();
        try (FileInputStream in = new FileInputStream("stubs/com/garsadex/gateway/gateway.properties")) {
            gateway.load(in);
        }
        GatewayStub.start(gateway);
        started = true;
    }
}
