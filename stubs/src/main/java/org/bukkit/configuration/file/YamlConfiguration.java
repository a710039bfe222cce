package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;

import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;

/**
 * Stand-in for the Bukkit API's YamlConfiguration: reads and writes YAML through SnakeYAML.
 */
public class YamlConfiguration extends FileConfiguration {

    private YamlConfiguration(Map<String, Object> map) {
        super(map);
    }

    public static YamlConfiguration loadConfiguration(File file) {
        Map<String, Object> map = null;
        try (Reader reader = Files.newBufferedReader(file.toPath())) {
            map = new Yaml().load(reader);
        } catch (IOException e) {
            // A missing or unreadable file gives an empty configuration, as on a server.
        }
        return new YamlConfiguration(map == null ? new LinkedHashMap<>() : map);
    }

    @Override
    public void save(File file) throws IOException {
        DumperOptions options = new DumperOptions();
        options.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
        try (Writer writer = Files.newBufferedWriter(file.toPath())) {
            new Yaml(options).dump(map, writer);
        }
    }
}
