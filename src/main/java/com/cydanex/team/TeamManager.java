/*
 * Keeps teams in memory and mirrors them to teams.yml in the plugin data folder. Three maps hold
 * the state: team name to Team, player UUID to team name, and invited UUID to team name, plus a
 * set of players with team chat on. loadTeams must run first, because it creates the configuration
 * object that every saveTeams call writes into. Each changing method checks the caller's team and
 * leadership, changes both the Team object and the player-to-team map, and then rewrites the whole
 * file. Lookups go through the player map to get the name, then through the team map to get the
 * Team.
 */
package com.cydanex.team;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;

public class TeamManager {

    private final ShadowPlugin plugin;
    /**
     * Keyed by the exact team name, so lookups, duplicate checks and ally or enemy targets are
     * case-sensitive.
     */
    private final Map<String, Team> teams = new HashMap<>();
    /**
     * Reverse index of team membership; it must stay in step with each Team's member list, which
     * is why every join, kick, leave and disband updates both.
     */
    private final Map<UUID, String> playerTeams = new HashMap<>();
    /**
     * Holds one pending invitation per player; a later invite to the same player replaces the
     * earlier team name.
     */
    private final Map<UUID, String> invitations = new HashMap<>(); // invited UUID -> team name
    private final Set<UUID> teamChat = new HashSet<>();

    private File teamsFile;
    /**
     * Stays null until loadTeams reaches the loadConfiguration call, and saveTeams writes into it,
     * so loading must come before any save.
     */
    private FileConfiguration teamsConfig;

    private final Map<String, UUID> pendingAllyRequests = new HashMap<>();

    public TeamManager(ShadowPlugin plugin) {
        this.plugin = plugin;
        this.teamsFile = new File(plugin.getDataFolder(), "teams.yml");
    }

    public void loadTeams() {
        if (!teamsFile.exists()) {
            try {
                // mkdirs creates the data folder if needed; without it createNewFile would throw
                // for a fresh install.
                teamsFile.getParentFile().mkdirs();
                teamsFile.createNewFile();
            } catch (IOException e) {
                plugin.getLogger().severe("Could not create teams.yml: " + e.getMessage());
                // Returning here leaves teamsConfig unset and no teams loaded.
                return;
            }
        }

        // A newly created empty file parses to an empty configuration, so the section lookup below
        // returns null and loading ends with no teams.
        teamsConfig = YamlConfiguration.loadConfiguration(teamsFile);

        ConfigurationSection teamsSection = teamsConfig.getConfigurationSection("teams");
        if (teamsSection == null) return;

        for (String teamName : teamsSection.getKeys(false)) {
            ConfigurationSection ts = teamsSection.getConfigurationSection(teamName);
            if (ts == null) continue;

            // UUID.fromString throws when the leader value is missing or not a UUID, which ends
            // the loop at that team.
            UUID leader = UUID.fromString(ts.getString("leader"));
            Team team = new Team(teamName, leader);
            team.setPvpEnabled(ts.getBoolean("pvp-enabled", false));
            team.setScore(ts.getInt("score", 0));

            for (String memberStr : ts.getStringList("members")) {
                UUID member = UUID.fromString(memberStr);
                team.getMembers().add(member);
                // Members are indexed as they load; a member listed under two teams ends up mapped
                // to whichever team is read last.
                playerTeams.put(member, teamName);
            }

            // Load allies
            for (String ally : ts.getStringList("allies")) {
                team.getAllies().add(ally);
            }

            // Load enemies
            for (String enemy : ts.getStringList("enemies")) {
                team.getEnemies().add(enemy);
            }

            // Load home
            if (ts.contains("home.world")) {
                // Yaw and pitch are stored as doubles and narrowed back to float here, matching
                // the casts in saveTeams.
                team.setHome(ts.getString("home.world"),
                    ts.getDouble("home.x"),
                    ts.getDouble("home.y"),
                    ts.getDouble("home.z"),
                    (float) ts.getDouble("home.yaw"),
                    (float) ts.getDouble("home.pitch"));
            }

            teams.put(teamName, team);
        }
    }

    public void saveTeams() {
        // Clearing the whole section first means a team removed from memory also disappears from
        // the file, since only teams still in the map are written back.
        teamsConfig.set("teams", null);

        for (Map.Entry<String, Team> entry : teams.entrySet()) {
            Team team = entry.getValue();
            // Each team is written under its name, for example team "Red" gets keys such as
            // teams.Red.leader and teams.Red.members.
            String path = "teams." + entry.getKey();

            teamsConfig.set(path + ".leader", team.getLeader().toString());
            teamsConfig.set(path + ".pvp-enabled", team.isPvpEnabled());
            teamsConfig.set(path + ".score", team.getScore());

            // UUIDs are written as strings so loadTeams can read them back with UUID.fromString.
            List<String> memberStrings = team.getMembers().stream()
                .map(UUID::toString)
                .collect(Collectors.toList());
            teamsConfig.set(path + ".members", memberStrings);

            // Save allies
            teamsConfig.set(path + ".allies", new ArrayList<>(team.getAllies()));

            // Save enemies
            teamsConfig.set(path + ".enemies", new ArrayList<>(team.getEnemies()));

            // Save home
            if (team.hasHome()) {
                // Only the world name is stored, not the World object, so teleportHome has to look
                // the world up again by name.
                teamsConfig.set(path + ".home.world", team.getHomeWorld());
                teamsConfig.set(path + ".home.x", team.getHomeX());
                teamsConfig.set(path + ".home.y", team.getHomeY());
                teamsConfig.set(path + ".home.z", team.getHomeZ());
                teamsConfig.set(path + ".home.yaw", (double) team.getHomeYaw());
                teamsConfig.set(path + ".home.pitch", (double) team.getHomePitch());
            }
        }

        try {
            // A failed write is only logged, so the in-memory state and the file can differ until
            // a later save succeeds.
            teamsConfig.save(teamsFile);
        } catch (IOException e) {
            plugin.getLogger().severe("Could not save teams.yml: " + e.getMessage());
        }
    }

    public boolean createTeam(Player leader, String name) {
        // Both a taken name and a leader who already has a team reject creation before anything
        // changes.
        if (teams.containsKey(name)) return false;
        if (playerTeams.containsKey(leader.getUniqueId())) return false;

        Team team = new Team(name, leader.getUniqueId());
        teams.put(name, team);
        // The leader is indexed here directly; createTeam does not touch the Team's member list,
        // so what it holds comes from the Team constructor alone.
        playerTeams.put(leader.getUniqueId(), name);
        saveTeams();
        return true;
    }

    /**
     * Only the leader may disband. Every member's entry in playerTeams is cleared before the team
     * itself is removed, and its name is then dropped from the other teams' allies and enemies.
     */
    public boolean disbandTeam(Player player) {
        String teamName = playerTeams.get(player.getUniqueId());
        if (teamName == null) return false;

        Team team = teams.get(teamName);
        if (team == null) return false;
        if (!team.isLeader(player.getUniqueId())) return false;

        // Remove all members from the map
        for (UUID member : team.getMembers()) {
            // Only UUIDs in the member list are removed from playerTeams.
            playerTeams.remove(member);
        }
        teams.remove(teamName);
        // This runs after the team is removed, so it covers every remaining team and leaves no
        // ally or enemy entry naming the disbanded team.
        for (Team other : teams.values()) {
            other.removeAlly(teamName);
            other.getEnemies().remove(teamName);
        }
        saveTeams();
        return true;
    }

    public boolean invitePlayer(Player inviter, Player target) {
        String teamName = playerTeams.get(inviter.getUniqueId());
        if (teamName == null) return false;

        Team team = teams.get(teamName);
        if (team == null) return false;
        if (!team.isLeader(inviter.getUniqueId())) return false;

        // The target's own team is not checked here; acceptInvite rejects a player who already has
        // one.
        invitations.put(target.getUniqueId(), teamName);
        return true;
    }

    public boolean acceptInvite(Player player) {
        // The invitation is removed up front; only the already-in-a-team case puts it back, so a
        // missing team or a full team drops it for good.
        String teamName = invitations.remove(player.getUniqueId());
        if (teamName == null) return false;

        // Already in a team
        if (playerTeams.containsKey(player.getUniqueId())) {
            invitations.put(player.getUniqueId(), teamName); // re-add
            return false;
        }

        Team team = teams.get(teamName);
        if (team == null) return false;

        // The size limit is read from the plugin config on each accept, default 10; with that
        // default a team already holding 10 members refuses the eleventh.
        int maxSize = plugin.getConfig().getInt("max-team-size", 10);
        if (team.getMemberCount() >= maxSize) return false;

        team.addMember(player.getUniqueId());
        playerTeams.put(player.getUniqueId(), teamName);
        saveTeams();
        return true;
    }

    public boolean leaveTeam(Player player) {
        String teamName = playerTeams.get(player.getUniqueId());
        if (teamName == null) return false;

        Team team = teams.get(teamName);
        if (team == null) return false;

        // A leader cannot leave and has to disband or hand over leadership with promoteMember
        // first.
        if (team.isLeader(player.getUniqueId())) {
            // Leaders cannot leave their team
            return false;
        }

        team.removeMember(player.getUniqueId());
        playerTeams.remove(player.getUniqueId());

        // If team is empty after leaving, remove it
        if (team.getMemberCount() == 0) {
            teams.remove(teamName);
        }

        saveTeams();
        return true;
    }

    public boolean togglePvp(Player player) {
        String teamName = playerTeams.get(player.getUniqueId());
        if (teamName == null) return false;

        Team team = teams.get(teamName);
        if (team == null) return false;
        if (!team.isLeader(player.getUniqueId())) return false;

        // Flips the stored flag and returns true whenever the leader check passes, so the caller
        // reads isPvpEnabled to learn the new state.
        team.setPvpEnabled(!team.isPvpEnabled());
        saveTeams();
        return true;
    }

    public Team getTeam(String name) {
        return teams.get(name);
    }

    public Team getPlayerTeam(UUID uuid) {
        String teamName = playerTeams.get(uuid);
        if (teamName == null) return null;
        // Returns null both for a player with no team and for a name whose team is no longer in
        // the map.
        return teams.get(teamName);
    }

    public String getPlayerTeamName(UUID uuid) {
        return playerTeams.get(uuid);
    }

    public boolean hasPendingInvite(UUID uuid) {
        return invitations.containsKey(uuid);
    }

    public String getPendingInviteTeam(UUID uuid) {
        return invitations.get(uuid);
    }

    public List<Team> getTopTeams(int limit) {
        // Sorts by score from highest down; for example scores 5, 12 and 8 with limit 2 give the
        // teams at 12 and 8. Ties keep the map's iteration order, and a negative limit makes
        // Stream.limit throw.
        return teams.values().stream()
            .sorted((a, b) -> Integer.compare(b.getScore(), a.getScore()))
            .limit(limit)
            .collect(Collectors.toList());
    }

    public boolean isInTeam(UUID uuid) {
        return playerTeams.containsKey(uuid);
    }

    public Collection<String> getTeamNames() {
        // Returns the map's live key view, so it changes as teams are added or removed, unlike
        // getAllTeamNames below, which copies.
        return teams.keySet();
    }

    public List<String> getAllTeamNames() {
        return new ArrayList<>(teams.keySet());
    }

    public boolean teamExists(String name) {
        return teams.containsKey(name);
    }

    /**
     * Add score to the team of the given player.
     */
    public void addTeamScore(UUID player, int amount) {
        String teamName = playerTeams.get(player);
        if (teamName == null) return;

        Team team = teams.get(teamName);
        if (team != null) {
            // Any team score change rewrites the file immediately, once per call.
            team.addScore(amount);
            saveTeams();
        }
    }

    /**
     * Kick a member from the team (leader only).
     */
    public String kickMember(Player executor, UUID targetId) {
        String teamName = playerTeams.get(executor.getUniqueId());
        if (teamName == null) return "You are not in a team.";

        Team team = teams.get(teamName);
        if (team == null) return "Team not found.";

        if (!team.isLeader(executor.getUniqueId())) return "Only the leader can kick members.";

        // Checked before membership so the leader gets a specific message; without it the leader
        // would be removed while still leader.
        if (executor.getUniqueId().equals(targetId)) return "You cannot kick yourself.";

        if (!team.isMember(targetId)) return "That player is not in your team.";

        team.removeMember(targetId);
        // Only the member list and team index change; a pending invitation or team chat flag for
        // the kicked player is left as it was.
        playerTeams.remove(targetId);
        saveTeams();
        return null; // success
    }

    /**
     * Promote a member to leader (leader only).
     */
    public String promoteMember(Player executor, UUID targetId) {
        String teamName = playerTeams.get(executor.getUniqueId());
        if (teamName == null) return "You are not in a team.";

        Team team = teams.get(teamName);
        if (team == null) return "Team not found.";

        if (!team.isLeader(executor.getUniqueId())) return "Only the leader can promote.";

        if (executor.getUniqueId().equals(targetId)) return "You are already the leader.";

        if (!team.isMember(targetId)) return "That player is not in your team.";

        // Leadership moves by setLeader alone, without touching the member list; the former leader
        // keeps their playerTeams entry.
        team.setLeader(targetId);
        saveTeams();
        return null; // success
    }

    /**
     * Toggle team chat on/off for a player.
     */
    public boolean toggleChat(UUID uuid) {
        if (teamChat.contains(uuid)) {
            teamChat.remove(uuid);
            return false; // chat disabled
        } else {
            teamChat.add(uuid);
            return true; // chat enabled
        }
    }

    public boolean isTeamChatEnabled(UUID uuid) {
        return teamChat.contains(uuid);
    }

    /**
     * Set team home to the player's current location (leader only).
     */
    public String setTeamHome(Player player) {
        String teamName = playerTeams.get(player.getUniqueId());
        if (teamName == null) return "You are not in a team.";

        Team team = teams.get(teamName);
        if (team == null) return "Team not found.";

        if (!team.isLeader(player.getUniqueId())) return "Only the leader can set the team home.";

        Location loc = player.getLocation();
        // Stores the leader's current world name, position and facing, replacing any earlier home.
        team.setHome(
            loc.getWorld().getName(),
            loc.getX(), loc.getY(), loc.getZ(),
            loc.getYaw(), loc.getPitch()
        );
        saveTeams();
        return null; // success
    }

    /**
     * Teleport a player to their team's home.
     */
    public String teleportHome(Player player) {
        // Any team member may teleport, not only the leader.
        String teamName = playerTeams.get(player.getUniqueId());
        if (teamName == null) return "You are not in a team.";

        Team team = teams.get(teamName);
        if (team == null) return "Team not found.";

        if (!team.hasHome()) return "Your team hasn't set a home yet.";

        World world = Bukkit.getWorld(team.getHomeWorld());
        // Bukkit.getWorld returns null when no loaded world has that name, so a home in an
        // unloaded world gives a message instead of a teleport.
        if (world == null) return "Team home world is not loaded.";

        Location loc = new Location(world,
            team.getHomeX(), team.getHomeY(), team.getHomeZ(),
            team.getHomeYaw(), team.getHomePitch());

        player.teleport(loc);
        return null; // success
    }

    /**
     * Add an ally between two teams (leader only).
     * The ally relationship is set on both teams.
     */
    public String addAlly(Player player, String targetTeam) {
        String teamName = playerTeams.get(player.getUniqueId());
        if (teamName == null) return "You are not in a team.";

        Team team = teams.get(teamName);
        if (team == null) return "Team not found.";

        if (!team.isLeader(player.getUniqueId())) return "Only the leader can manage alliances.";

        // The target must exist under its exact name, while the self check below ignores case.
        if (!teams.containsKey(targetTeam)) return "Team not found.";

        if (targetTeam.equalsIgnoreCase(teamName)) return "You cannot ally with yourself.";

        // Cannot ally if already enemies
        if (team.getEnemies().contains(targetTeam)) {
            return "You are enemies with that team. Use /team neutral " + targetTeam + " first.";
        }

        // Mutual ally
        team.addAlly(targetTeam);
        Team target = teams.get(targetTeam);
        // The alliance is written on both teams at once with no acceptance step from the other
        // leader.
        target.addAlly(teamName);
        saveTeams();
        return null; // success
    }

    /**
     * Remove an ally relationship (leader only).
     * Removes the mutual ally relationship.
     */
    public String removeAlly(Player player, String targetTeam) {
        String teamName = playerTeams.get(player.getUniqueId());
        if (teamName == null) return "You are not in a team.";

        Team team = teams.get(teamName);
        if (team == null) return "Team not found.";

        if (!team.isLeader(player.getUniqueId())) return "Only the leader can manage alliances.";

        // The check uses only this team's ally list, so the target does not need to exist any
        // more.
        if (!team.isAllied(targetTeam)) return "You are not allied with that team.";

        // Remove mutual ally relationship
        team.removeAlly(targetTeam);
        Team target = teams.get(targetTeam);
        // The target may have been disbanded, in which case only this side is cleared.
        if (target != null) {
            target.removeAlly(teamName);
        }
        saveTeams();
        return null; // success
    }

    /**
     * Add an enemy between two teams (leader only).
     * The enemy relationship is set on both teams.
     */
    public String addEnemy(Player player, String targetTeam) {
        String teamName = playerTeams.get(player.getUniqueId());
        if (teamName == null) return "You are not in a team.";

        Team team = teams.get(teamName);
        if (team == null) return "Team not found.";

        if (!team.isLeader(player.getUniqueId())) return "Only the leader can manage enemies.";

        if (!teams.containsKey(targetTeam)) return "Team not found.";

        // The same case-insensitive self check as addAlly, after the exact-case existence check.
        if (targetTeam.equalsIgnoreCase(teamName)) return "You cannot declare war on yourself.";

        // Cannot declare war if already allied
        if (team.isAllied(targetTeam)) {
            return "You are allied with that team. Use /team neutral " + targetTeam + " first.";
        }

        // Mutual enemy
        team.addEnemy(targetTeam);
        Team target = teams.get(targetTeam);
        // Enmity is likewise set on both teams immediately, without the other leader's consent.
        target.addEnemy(teamName);
        saveTeams();
        return null; // success
    }

    /**
     * Get the set of players with team chat enabled.
     */
    public Set<UUID> getTeamChatUsers() {
        // Returns the live set, so changes made through it change who has team chat on.
        return teamChat;
    }
}
