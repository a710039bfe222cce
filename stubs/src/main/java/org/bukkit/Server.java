package org.bukkit;

/**
 * Stand-in for the Bukkit API's Server: the host, which knows its loaded worlds by name.
 */
public interface Server {

    World getWorld(String name);
}
