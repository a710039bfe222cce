package org.bukkit;

/**
 * Stand-in for the Bukkit API's Bukkit: static access to the one running server.
 */
public final class Bukkit {

    private static Server server;

    private Bukkit() {
    }

    public static void setServer(Server server) {
        Bukkit.server = server;
    }

    public static World getWorld(String name) {
        return server.getWorld(name);
    }
}
