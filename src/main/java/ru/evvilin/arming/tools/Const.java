package ru.evvilin.arming.tools;

public class Const {
    /**
     * The port is a String, and 443 matches the https scheme of SERVER_APP.
     */
    public static final String SERVER_PORT = "443";
    public static final String SERVER_APP = "https://portal.guardnet.example";
}
