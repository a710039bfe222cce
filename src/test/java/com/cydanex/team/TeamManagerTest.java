/*
 * Runs TeamManager as a server would: each test enables the class that plugin.yml names on its own
 * temporary data folder and drives it with StandInPlayer objects. Persistence is checked by
 * enabling a second instance on the same folder and reading back what the first wrote. The server
 * installed once for the class resolves only the world named world, which the home tests rely on.
 */
package com.cydanex.team;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.Set;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.configuration.file.YamlConfiguration;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.StandInPlayer;

class TeamManagerTest {

    /**
     * Lookups must hand back this very instance, since assertEquals on a lambda world falls back
     * to identity.
     */
    private static final World WORLD = () -> "world";

    /**
     * JUnit gives each test its own empty folder, so no test sees a teams.yml left by another.
     */
    @TempDir
    File folder;

    private TeamManager teams;
    /**
     * Each test gets new players with random UUIDs, all at 1, 2, 3 with yaw 4 and pitch 5, the
     * numbers the home tests expect.
     */
    private final StandInPlayer alice = player(WORLD);
    private final StandInPlayer bob = player(WORLD);
    private final StandInPlayer carol = player(WORLD);
    private final StandInPlayer dave = player(WORLD);

    @BeforeAll
    static void startServer() {
        Bukkit.setServer(name -> name.equals("world") ? WORLD : null);
    }

    @BeforeEach
    void enable() throws Exception {
        teams = enable(folder);
    }

    /**
     * Creates the main class that plugin.yml names, hands it the data folder and enables it, as
     * the server does.
     */
    private static TeamManager enable(File dataFolder) throws Exception {
        // The path is relative to the working directory and points at built resources, so tests
        // must run after plugin.yml has been copied into target/classes.
        String main = YamlConfiguration.loadConfiguration(new File("target/classes/plugin.yml")).getString("main");
        ShadowPlugin plugin = (ShadowPlugin) Class.forName(main).getDeclaredConstructor().newInstance();
        // init must precede onEnable, which writes config.yml into this folder and loads teams.yml
        // from it.
        plugin.init(dataFolder);
        plugin.onEnable();
        return plugin.getTeamManager();
    }

    private static StandInPlayer player(World world) {
        return new StandInPlayer(new Location(world, 1, 2, 3, 4, 5));
    }

    private void join(StandInPlayer leader, StandInPlayer member) {
        assertTrue(teams.invitePlayer(leader, member));
        assertTrue(teams.acceptInvite(member));
    }

    @Test
    void enablingWritesConfigAndTeamsFiles() {
        // 10 is the value the bundled config.yml is expected to carry; the fallback of 0 makes a
        // missing key fail instead of pass.
        assertEquals(10, YamlConfiguration.loadConfiguration(new File(folder, "config.yml")).getInt("max-team-size", 0));
        assertTrue(new File(folder, "teams.yml").exists());
    }

    @Test
    void newInstanceLoadsEverySavedField() throws Exception {
        teams.createTeam(alice, "Red");
        join(alice, bob);
        teams.togglePvp(alice);
        teams.addTeamScore(bob.getUniqueId(), 7);
        // Alice moves first so the saved home differs from the default spot; 10.5 checks that
        // fractions survive, and 90 and 15 are exact as floats.
        alice.teleport(new Location(WORLD, 10.5, 64, -3, 90, 15));
        teams.setTeamHome(alice);
        teams.createTeam(carol, "Blue");
        teams.createTeam(dave, "Green");
        teams.addAlly(alice, "Blue");
        teams.addEnemy(alice, "Green");

        // No disable step runs, so this second instance sees the changes only if each one was
        // written to teams.yml as it was made.
        TeamManager loaded = enable(folder);
        Team red = loaded.getPlayerTeam(bob.getUniqueId());
        assertEquals(alice.getUniqueId(), red.getLeader());
        assertEquals(Set.of(alice.getUniqueId(), bob.getUniqueId()), red.getMembers());
        assertTrue(red.isPvpEnabled());
        assertEquals(7, red.getScore());
        assertEquals(Set.of("Blue"), red.getAllies());
        assertEquals(Set.of("Green"), red.getEnemies());
        assertEquals("world", red.getHomeWorld());
        assertEquals(List.of(10.5, 64.0, -3.0, 90.0, 15.0),
            List.of(red.getHomeX(), red.getHomeY(), red.getHomeZ(), (double) red.getHomeYaw(), (double) red.getHomePitch()));
        assertTrue(loaded.getTeam("Blue").isAllied("Red"));
    }

    @Test
    void createTeamRefusesTakenNameAndTeamedPlayer() {
        assertTrue(teams.createTeam(alice, "Red"));
        assertFalse(teams.createTeam(bob, "Red"));
        assertFalse(teams.createTeam(alice, "Blue"));
        assertTrue(teams.isInTeam(alice.getUniqueId()));
    }

    @Test
    void disbandByLeaderFreesEveryMember() throws Exception {
        teams.createTeam(alice, "Red");
        join(alice, bob);
        teams.createTeam(carol, "Blue");
        teams.createTeam(dave, "Green");
        teams.addAlly(carol, "Red");
        teams.addEnemy(dave, "Red");
        // Bob is only a member, so his disband is refused and Red remains for alice to disband.
        assertFalse(teams.disbandTeam(bob));
        assertTrue(teams.disbandTeam(alice));
        assertFalse(teams.teamExists("Red"));
        assertFalse(teams.isInTeam(alice.getUniqueId()));
        assertFalse(teams.isInTeam(bob.getUniqueId()));
        TeamManager reloaded = enable(folder);
        assertFalse(reloaded.teamExists("Red"));
        // After a reload, Red must be gone from Blue's allies and Green's enemies, not only from
        // the manager's own lists.
        assertEquals(Set.of(), reloaded.getTeam("Blue").getAllies());
        assertEquals(Set.of(), reloaded.getTeam("Green").getEnemies());
    }

    @Test
    void inviteAndAccept() {
        teams.createTeam(alice, "Red");
        assertFalse(teams.acceptInvite(bob));
        assertTrue(teams.invitePlayer(alice, bob));
        assertTrue(teams.hasPendingInvite(bob.getUniqueId()));
        assertEquals("Red", teams.getPendingInviteTeam(bob.getUniqueId()));
        assertTrue(teams.acceptInvite(bob));
        assertFalse(teams.hasPendingInvite(bob.getUniqueId()));
        assertEquals("Red", teams.getPlayerTeamName(bob.getUniqueId()));
        assertFalse(teams.invitePlayer(bob, carol));

        teams.createTeam(carol, "Blue");
        // The invite to carol, who already leads Blue, is sent, but accepting it is refused and
        // the invite stays pending.
        assertTrue(teams.invitePlayer(alice, carol));
        assertFalse(teams.acceptInvite(carol));
        assertTrue(teams.hasPendingInvite(carol.getUniqueId()));
    }

    @Test
    void acceptIsRefusedByFullTeam() throws Exception {
        // A subfolder of its own lets this test write config.yml with a limit of 2 first;
        // saveDefaultConfig leaves an existing file alone.
        File small = new File(folder, "small");
        small.mkdirs();
        Files.writeString(new File(small, "config.yml").toPath(), "max-team-size: 2\n");
        teams = enable(small);
        teams.createTeam(alice, "Red");
        join(alice, bob);
        teams.invitePlayer(alice, carol);
        // With alice and bob, Red already holds 2, the limit, so carol's accept is refused and the
        // count stays at 2.
        assertFalse(teams.acceptInvite(carol));
        assertEquals(2, teams.getTeam("Red").getMemberCount());
    }

    @Test
    void leaderCannotLeaveButMemberCan() {
        teams.createTeam(alice, "Red");
        join(alice, bob);
        // The leader cannot leave, while bob can, and he is then gone from both the player lookup
        // and the team.
        assertFalse(teams.leaveTeam(alice));
        assertTrue(teams.leaveTeam(bob));
        assertFalse(teams.isInTeam(bob.getUniqueId()));
        assertFalse(teams.getTeam("Red").isMember(bob.getUniqueId()));
    }

    @Test
    void togglePvpByLeaderOnly() {
        teams.createTeam(alice, "Red");
        join(alice, bob);
        assertFalse(teams.togglePvp(bob));
        assertTrue(teams.togglePvp(alice));
        assertTrue(teams.getTeam("Red").isPvpEnabled());
    }

    @Test
    void lookUps() {
        teams.createTeam(alice, "Red");
        Team red = teams.getTeam("Red");
        assertEquals("Red", red.getName());
        assertEquals(red, teams.getPlayerTeam(alice.getUniqueId()));
        assertEquals("Red", teams.getPlayerTeamName(alice.getUniqueId()));
        assertNull(teams.getPlayerTeam(bob.getUniqueId()));
        assertTrue(teams.teamExists("Red"));
        assertFalse(teams.teamExists("red"));
        // getTeamNames is compared as a set because only its contents are checked, while
        // getAllTeamNames must equal a List.
        assertEquals(Set.of("Red"), Set.copyOf(teams.getTeamNames()));
        assertEquals(List.of("Red"), teams.getAllTeamNames());
    }

    @Test
    void topTeamsByScore() {
        teams.createTeam(alice, "Red");
        teams.createTeam(bob, "Blue");
        // Scores add up per team: Blue gets 5 then 1 for 6 and Red gets 3, so Blue ranks first,
        // and a limit of 1 returns one team.
        teams.addTeamScore(alice.getUniqueId(), 3);
        teams.addTeamScore(bob.getUniqueId(), 5);
        teams.addTeamScore(bob.getUniqueId(), 1);
        List<Team> top = teams.getTopTeams(2);
        assertEquals(List.of("Blue", "Red"), List.of(top.get(0).getName(), top.get(1).getName()));
        assertEquals(6, top.get(0).getScore());
        assertEquals(1, teams.getTopTeams(1).size());
    }

    @Test
    void kickMember() {
        teams.createTeam(alice, "Red");
        join(alice, bob);
        // Refusals come back as messages and success as null; bob is refused as a non-leader even
        // though alice is in the team.
        assertEquals("Only the leader can kick members.", teams.kickMember(bob, alice.getUniqueId()));
        assertEquals("You cannot kick yourself.", teams.kickMember(alice, alice.getUniqueId()));
        assertEquals("That player is not in your team.", teams.kickMember(alice, carol.getUniqueId()));
        assertNull(teams.kickMember(alice, bob.getUniqueId()));
        assertFalse(teams.isInTeam(bob.getUniqueId()));
        assertEquals(1, teams.getTeam("Red").getMemberCount());
    }

    @Test
    void promoteMember() {
        teams.createTeam(alice, "Red");
        join(alice, bob);
        assertEquals("Only the leader can promote.", teams.promoteMember(bob, bob.getUniqueId()));
        assertEquals("You are already the leader.", teams.promoteMember(alice, alice.getUniqueId()));
        assertEquals("That player is not in your team.", teams.promoteMember(alice, carol.getUniqueId()));
        assertNull(teams.promoteMember(alice, bob.getUniqueId()));
        assertTrue(teams.getTeam("Red").isLeader(bob.getUniqueId()));
        // Alice can leave only because leadership really moved to bob.
        assertTrue(teams.leaveTeam(alice));
    }

    @Test
    void toggleTeamChat() {
        // Team chat toggles per UUID and needs no team, since alice belongs to none here; each
        // call returns the new state.
        assertTrue(teams.toggleChat(alice.getUniqueId()));
        assertTrue(teams.isTeamChatEnabled(alice.getUniqueId()));
        assertEquals(Set.of(alice.getUniqueId()), teams.getTeamChatUsers());
        assertFalse(teams.toggleChat(alice.getUniqueId()));
        assertFalse(teams.isTeamChatEnabled(alice.getUniqueId()));
    }

    @Test
    void setHomeFromLeaderLocation() {
        teams.createTeam(alice, "Red");
        join(alice, bob);
        assertEquals("Only the leader can set the team home.", teams.setTeamHome(bob));
        // The home is copied from alice's position: 1, 2, 3 with yaw 4 and pitch 5.
        assertNull(teams.setTeamHome(alice));
        Team red = teams.getTeam("Red");
        assertEquals("world", red.getHomeWorld());
        assertEquals(List.of(1.0, 2.0, 3.0), List.of(red.getHomeX(), red.getHomeY(), red.getHomeZ()));
        assertEquals(4f, red.getHomeYaw());
        assertEquals(5f, red.getHomePitch());
    }

    @Test
    void teleportHome() {
        teams.createTeam(alice, "Red");
        join(alice, bob);
        assertEquals("Your team hasn't set a home yet.", teams.teleportHome(bob));
        teams.setTeamHome(alice);
        // Bob is moved away first, so finding him at 1, 2, 3 afterwards shows that the teleport
        // moved him.
        bob.teleport(new Location(WORLD, 50, 70, 50, 0, 0));
        assertNull(teams.teleportHome(bob));
        Location at = bob.getLocation();
        assertEquals(WORLD, at.getWorld());
        assertEquals(List.of(1.0, 2.0, 3.0, 4.0, 5.0),
            List.of(at.getX(), at.getY(), at.getZ(), (double) at.getYaw(), (double) at.getPitch()));

        // This player stands in a world named nether, which the installed server does not resolve;
        // the home saves by name, but teleporting to it fails.
        StandInPlayer nether = player(() -> "nether");
        teams.createTeam(nether, "Blue");
        teams.setTeamHome(nether);
        assertEquals("Team home world is not loaded.", teams.teleportHome(nether));
    }

    @Test
    void alliancesAreMutual() {
        teams.createTeam(alice, "Red");
        join(alice, bob);
        teams.createTeam(carol, "Blue");
        assertEquals("Only the leader can manage alliances.", teams.addAlly(bob, "Blue"));
        assertEquals("Team not found.", teams.addAlly(alice, "Nobody"));
        assertEquals("You cannot ally with yourself.", teams.addAlly(alice, "Red"));
        assertNull(teams.addAlly(alice, "Blue"));
        assertTrue(teams.getTeam("Red").isAllied("Blue"));
        assertTrue(teams.getTeam("Blue").isAllied("Red"));
        // Red and Blue are now allies, so Blue cannot declare war, and the message names the team
        // to go neutral with, Red.
        assertEquals("You are allied with that team. Use /team neutral Red first.", teams.addEnemy(carol, "Red"));

        // Either side may end an alliance: carol ends it for Blue, and both halves are cleared.
        assertNull(teams.removeAlly(carol, "Red"));
        assertFalse(teams.getTeam("Red").isAllied("Blue"));
        assertFalse(teams.getTeam("Blue").isAllied("Red"));
        assertEquals("You are not allied with that team.", teams.removeAlly(alice, "Blue"));
    }

    @Test
    void enemiesAreMutual() {
        teams.createTeam(alice, "Red");
        join(alice, bob);
        teams.createTeam(carol, "Blue");
        assertEquals("Only the leader can manage enemies.", teams.addEnemy(bob, "Blue"));
        assertNull(teams.addEnemy(alice, "Blue"));
        assertTrue(teams.getTeam("Red").getEnemies().contains("Blue"));
        assertTrue(teams.getTeam("Blue").getEnemies().contains("Red"));
        // The reverse also holds: enemies cannot become allies without going neutral first.
        assertEquals("You are enemies with that team. Use /team neutral Red first.", teams.addAlly(carol, "Red"));
    }
}
