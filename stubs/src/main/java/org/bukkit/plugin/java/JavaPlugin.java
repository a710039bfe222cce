package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.logging.Logger;

import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;

/**
 * Stand-in for the Bukkit API's JavaPlugin: the base of a plug-in's main class, which the server
 * creates, hands its data folder and enables.
 */
public abstract class JavaPlugin {

    private File dataFolder;
    private FileConfiguration config;

    /**
     * The stand-in host hands the plug-in its data folder here, before it calls onEnable.
     */
    public final void init(File dataFolder) {
        this.dataFolder = dataFolder;
    }

    public File getDataFolder() {
        return dataFolder;
    }

    public Logger getLogger() {
        return Logger.getLogger(getClass().getName());
    }

    /**
     * config.yml is read from the data folder on the first call and kept after it.
     */
    public FileConfiguration getConfig() {
        if (config == null) {
            config = YamlConfiguration.loadConfiguration(new File(dataFolder, "config.yml"));
        }
        return config;
    }

    /**
     * Copies the plug-in's own config.yml into the data folder unless one is there already.
     */
    public void saveDefaultConfig() {
        File file = new File(dataFolder, "config.yml");
        if (file.exists()) return;
        dataFolder.mkdirs();
        try (InputStream in = getClass().getResourceAsStream("/config.yml")) {
            Files.copy(in, file.toPath());
        } catch (IOException e) {
            getLogger().severe("Could not save config.yml: " + e.getMessage());
        }
    }

    public void onEnable() {
    }
}
