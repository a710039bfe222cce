package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.util.Map;

import org.bukkit.configuration.MemorySection;

/**
 * Stand-in for the Bukkit API's FileConfiguration: a configuration that is written to a file.
 */
public abstract class FileConfiguration extends MemorySection {

    protected FileConfiguration(Map<String, Object> map) {
        super(map);
    }

    public abstract void save(File file) throws IOException;
}
