/*
 * Holds one team's state in memory: leader and members by UUID, a PvP flag, an int score, ally and
 * enemy team names, and an optional home kept as a world name plus coordinates. Its methods only
 * store and read, with no checks across teams, and the getters hand out the live sets, so a caller
 * that changes one changes the team.
 */
package com.cydanex.team;

import java.util.LinkedHashSet;
import java.util.Set;
import java.util.UUID;

/**
 * The leader is always among the members. Allies and enemies are held by team name, and the home
 * by world name, as teams.yml stores them.
 */
public class Team {

    private final String name;
    private UUID leader;
    /**
     * Insertion order is kept, so members iterate in join order, and adding a UUID twice has no
     * effect.
     */
    private final Set<UUID> members = new LinkedHashSet<>();
    private boolean pvpEnabled;
    private int score;
    private final Set<String> allies = new LinkedHashSet<>();
    private final Set<String> enemies = new LinkedHashSet<>();

    private String homeWorld; // null until a home is set
    /**
     * These five hold 0 until setHome runs, so read them only when hasHome is true.
     */
    private double homeX;
    private double homeY;
    private double homeZ;
    private float homeYaw;
    private float homePitch;

    /**
     * The leader is put into members here, so a new team counts one member.
     */
    public Team(String name, UUID leader) {
        this.name = name;
        this.leader = leader;
        members.add(leader);
    }

    public String getName() {
        return name;
    }

    public UUID getLeader() {
        return leader;
    }

    /**
     * Only the leader field changes; the UUID is not added to members.
     */
    public void setLeader(UUID leader) {
        this.leader = leader;
    }

    public boolean isLeader(UUID uuid) {
        return leader.equals(uuid);
    }

    public Set<UUID> getMembers() {
        return members;
    }

    public void addMember(UUID uuid) {
        members.add(uuid);
    }

    public void removeMember(UUID uuid) {
        members.remove(uuid);
    }

    public boolean isMember(UUID uuid) {
        return members.contains(uuid);
    }

    public int getMemberCount() {
        return members.size();
    }

    public boolean isPvpEnabled() {
        return pvpEnabled;
    }

    public void setPvpEnabled(boolean pvpEnabled) {
        this.pvpEnabled = pvpEnabled;
    }

    public int getScore() {
        return score;
    }

    public void setScore(int score) {
        this.score = score;
    }

    /**
     * A negative amount lowers the score, and the int sum wraps on overflow: Integer.MAX_VALUE
     * plus 1 gives Integer.MIN_VALUE.
     */
    public void addScore(int amount) {
        score += amount;
    }

    public Set<String> getAllies() {
        return allies;
    }

    public void addAlly(String team) {
        allies.add(team);
    }

    public void removeAlly(String team) {
        allies.remove(team);
    }

    public boolean isAllied(String team) {
        return allies.contains(team);
    }

    public Set<String> getEnemies() {
        return enemies;
    }

    public void addEnemy(String team) {
        enemies.add(team);
    }

    /**
     * All six values are replaced together, and passing a null world makes hasHome false again.
     */
    public void setHome(String world, double x, double y, double z, float yaw, float pitch) {
        this.homeWorld = world;
        this.homeX = x;
        this.homeY = y;
        this.homeZ = z;
        this.homeYaw = yaw;
        this.homePitch = pitch;
    }

    public boolean hasHome() {
        return homeWorld != null;
    }

    public String getHomeWorld() {
        return homeWorld;
    }

    public double getHomeX() {
        return homeX;
    }

    public double getHomeY() {
        return homeY;
    }

    public double getHomeZ() {
        return homeZ;
    }

    public float getHomeYaw() {
        return homeYaw;
    }

    public float getHomePitch() {
        return homePitch;
    }
}
