package ru.evvilin.arming.tools;

public class Const {
    /**
     * The port is a String, and 443 matches the https scheme of SERVER_APP.
     * Both can be replaced by the JVM system properties arming.server.port and arming.server.app.
     */
    public static final String SERVER_PORT = System.getProperty("arming.server.port", "443");
    public static final String SERVER_APP = System.getProperty("arming.server.app", "https://portal.guardnet.example");
}
