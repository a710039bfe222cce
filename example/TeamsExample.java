// An example that plays the Bukkit server's part for the team plug-in, on the stand-in in stubs/:
// it enables the plug-in on a fresh data folder, passes a few players' actions to it and prints
// what the plug-in answers, then the teams.yml it wrote.

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.configuration.file.YamlConfiguration;

import com.cydanex.team.ShadowPlugin;
import com.cydanex.team.Team;
import com.cydanex.team.TeamManager;

import standin.StandInPlayer;

public class TeamsExample {

    public static void main(String[] args) throws Exception {
        // World has one method, so a lambda serves as the only world; it must be this same
        // instance that the server hands back by name.
        World world = () -> "world";
        // The installed server resolves only the name world and gives null for any other, and it
        // must be set before anything looks a world up.
        Bukkit.setServer(name -> name.equals("world") ? world : null);
        // createTempDirectory throws if target does not exist, so the example expects to run from
        // a built project root.
        File folder = Files.createTempDirectory(Path.of("target"), "example-data").toFile();

        // The main class is taken from the built plugin.yml, as a server would take it, instead of
        // naming ShadowPlugin directly.
        String main = YamlConfiguration.loadConfiguration(new File("target/classes/plugin.yml")).getString("main");
        ShadowPlugin plugin = (ShadowPlugin) Class.forName(main).getDeclaredConstructor().newInstance();
        // init must come before onEnable, because onEnable writes config.yml into the data folder;
        // getTeamManager stays null until onEnable has run.
        plugin.init(folder);
        plugin.onEnable();
        TeamManager teams = plugin.getTeamManager();

        StandInPlayer alice = new StandInPlayer(new Location(world, 12, 64, -30, 90, 0));
        StandInPlayer bob = new StandInPlayer(new Location(world, 0, 64, 0, 0, 0));
        StandInPlayer carol = new StandInPlayer(new Location(world, 5, 70, 5, 0, 0));

        System.out.println("alice creates Red: " + teams.createTeam(alice, "Red"));
        System.out.println("carol creates Blue: " + teams.createTeam(carol, "Blue"));
        System.out.println("bob creates Red: " + teams.createTeam(bob, "Red"));
        System.out.println("alice invites bob: " + teams.invitePlayer(alice, bob));
        System.out.println("bob accepts: " + teams.acceptInvite(bob));
        System.out.println("bob's team: " + teams.getPlayerTeamName(bob.getUniqueId()));
        // result turns a null answer, which these calls give when they succeed, into done, and
        // passes any message through.
        System.out.println("alice sets the home: " + result(teams.setTeamHome(alice)));
        alice.teleport(new Location(world, 400, 80, 250, 0, 0));
        System.out.println("alice walks to " + where(alice));
        // Alice was moved to 400, 80, 250 first, so finding her back at 12, 64, -30 shows that the
        // teleport took effect.
        System.out.println("alice teleports home: " + result(teams.teleportHome(alice)) + ", now at " + where(alice));
        // Points are given by a player's UUID and go to that player's team: Red gets 5 through bob
        // and Blue gets 3 through carol.
        teams.addTeamScore(bob.getUniqueId(), 5);
        teams.addTeamScore(carol.getUniqueId(), 3);
        System.out.println("Red allies with Blue: " + result(teams.addAlly(alice, "Blue")));
        System.out.println("Blue declares war on Red: " + result(teams.addEnemy(carol, "Red")));
        System.out.println("Top teams:");
        for (Team team : teams.getTopTeams(10)) {
            System.out.println("  " + team.getName() + ": " + team.getScore() + " points, " + team.getMemberCount() + " members");
        }

        System.out.println("teams.yml:");
        System.out.print(Files.readString(new File(folder, "teams.yml").toPath()));
    }

    private static String result(String message) {
        return message == null ? "done" : message;
    }

    private static String where(StandInPlayer player) {
        Location at = player.getLocation();
        return at.getWorld().getName() + " " + at.getX() + ", " + at.getY() + ", " + at.getZ();
    }
}
