package org.bukkit.entity;

import java.util.UUID;

import org.bukkit.Location;

/**
 * Stand-in for the Bukkit API's Player.
 */
public interface Player {

    UUID getUniqueId();

    Location getLocation();

    boolean teleport(Location location);
}
