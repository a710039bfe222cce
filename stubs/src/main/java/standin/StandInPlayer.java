package standin;

import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.entity.Player;

/**
 * Stand-in for a player on the Bukkit server, for the stand-in host: teleport moves it.
 */
public class StandInPlayer implements Player {

    private final UUID uniqueId = UUID.randomUUID();
    private Location location;

    public StandInPlayer(Location location) {
        this.location = location;
    }

    @Override
    public UUID getUniqueId() {
        return uniqueId;
    }

    @Override
    public Location getLocation() {
        return location;
    }

    @Override
    public boolean teleport(Location location) {
        this.location = location;
        return true;
    }
}
