package com.cydanex.team;

import org.bukkit.plugin.java.JavaPlugin;

/**
 * The main class that plugin.yml names. The server creates it and calls onEnable, which writes
 * the default config.yml when absent and loads teams.yml.
 */
public class ShadowPlugin extends JavaPlugin {

    private TeamManager teamManager;

    @Override
    public void onEnable() {
        saveDefaultConfig();
        teamManager = new TeamManager(this);
        teamManager.loadTeams();
    }

    public TeamManager getTeamManager() {
        return teamManager;
    }
}
