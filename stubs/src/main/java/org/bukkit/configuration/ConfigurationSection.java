package org.bukkit.configuration;

import java.util.List;
import java.util.Set;

/**
 * Stand-in for the Bukkit API's ConfigurationSection: values by path, where a '.' in a path
 * steps into a nested section.
 */
public interface ConfigurationSection {

    Set<String> getKeys(boolean deep);

    ConfigurationSection getConfigurationSection(String path);

    String getString(String path);

    boolean getBoolean(String path, boolean def);

    int getInt(String path, int def);

    double getDouble(String path);

    List<String> getStringList(String path);

    boolean contains(String path);

    void set(String path, Object value);
}
