package org.bukkit.configuration;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for the Bukkit API's MemorySection. A section is a view of one map of the nested maps
 * that YAML reads and writes, so a change made through a section reaches the whole tree.
 */
public class MemorySection implements ConfigurationSection {

    protected final Map<String, Object> map;

    protected MemorySection(Map<String, Object> map) {
        this.map = map;
    }

    @Override
    public Set<String> getKeys(boolean deep) {
        Set<String> keys = new LinkedHashSet<>();
        for (String key : map.keySet()) {
            keys.add(key);
            ConfigurationSection section = getConfigurationSection(key);
            if (deep && section != null) {
                for (String inner : section.getKeys(true)) {
                    keys.add(key + "." + inner);
                }
            }
        }
        return keys;
    }

    @SuppressWarnings("unchecked")
    @Override
    public ConfigurationSection getConfigurationSection(String path) {
        Object value = get(path);
        return value instanceof Map ? new MemorySection((Map<String, Object>) value) : null;
    }

    @SuppressWarnings("unchecked")
    private Object get(String path) {
        int dot = path.indexOf('.');
        if (dot < 0) return map.get(path);
        Object child = map.get(path.substring(0, dot));
        return child instanceof Map ? new MemorySection((Map<String, Object>) child).get(path.substring(dot + 1)) : null;
    }

    @Override
    public String getString(String path) {
        Object value = get(path);
        return value == null ? null : value.toString();
    }

    @Override
    public boolean getBoolean(String path, boolean def) {
        return get(path) instanceof Boolean value ? value : def;
    }

    @Override
    public int getInt(String path, int def) {
        return get(path) instanceof Number value ? value.intValue() : def;
    }

    @Override
    public double getDouble(String path) {
        return get(path) instanceof Number value ? value.doubleValue() : 0;
    }

    @Override
    public List<String> getStringList(String path) {
        List<String> list = new ArrayList<>();
        // Every element is kept through String.valueOf, so a null becomes "null"; Bukkit keeps
        // only strings and primitive wrappers and skips the rest.
        if (get(path) instanceof List<?> values) {
            for (Object value : values) {
                list.add(String.valueOf(value));
            }
        }
        return list;
    }

    @Override
    public boolean contains(String path) {
        return get(path) != null;
    }

    /**
     * A null value removes the path. A dotted path creates the sections it steps through.
     */
    @SuppressWarnings("unchecked")
    @Override
    public void set(String path, Object value) {
        int dot = path.indexOf('.');
        if (dot >= 0) {
            String key = path.substring(0, dot);
            // A null value still creates the missing sections here, whereas Bukkit returns without
            // creating them.
            if (!(map.get(key) instanceof Map)) {
                map.put(key, new LinkedHashMap<String, Object>());
            }
            new MemorySection((Map<String, Object>) map.get(key)).set(path.substring(dot + 1), value);
        } else if (value == null) {
            map.remove(path);
        } else {
            map.put(path, value);
        }
    }
}
