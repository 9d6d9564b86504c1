/*
 * Bukkit declares Server as an interface that the server software implements, whereas this stub is
 * a class that does the work itself. It loads plug-in jars, runs onEnable, joins and quits on one
 * scheduled main thread, and is driven from console lines. execute and the main loop feed it, sync
 * hands work to that thread, and the players map, guarded by its own lock, is shared across
 * threads.
 */
package org.bukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;

import net.md_5.bungee.config.Configuration;
import net.md_5.bungee.config.ConfigurationProvider;

import org.bukkit.boss.BarColor;
import org.bukkit.boss.BarStyle;
import org.bukkit.boss.BossBar;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.plugin.messaging.Messenger;
import org.bukkit.scheduler.BukkitScheduler;

/**
 * Stand-in for a Spigot server and its console (stubs/bukkit), not the real server: loads the
 * jars in {@code <folder>/plugins} by their plugin.yml, gives each its data folder, calls
 * onEnable, runs a 20-ticks-a-second scheduler on one main thread and reads the console lines
 * {@code join <player>}, {@code quit <player>}, {@code perm <player> <node>},
 * {@code wait <ticks>} and {@code stop}.
 */
public class Server {

  private final File folder;
  private final PrintStream out;
  private final String prefix;
  private final ScheduledExecutorService mainThread =
      Executors.newSingleThreadScheduledExecutor(r -> new Thread(r, "Server thread"));
  private final BukkitScheduler scheduler = new BukkitScheduler(mainThread, this);
  private final PluginManager pluginManager = new PluginManager(this);
  private final Messenger messenger = new Messenger();
  private final Map<String, Player> players = new LinkedHashMap<>();
  private final Set<String> playedBefore = new HashSet<>();

  /**
   * The prefix starts every printed line, so that several servers can share one console.
   */
  public Server(File folder, PrintStream out, String prefix) {
    this.folder = folder;
    this.out = out;
    this.prefix = prefix;
  }

  public static void main(String[] args) throws Exception {
    Server server = new Server(new File(args.length > 0 ? args[0] : "."), System.out, "");
    server.start();
    BufferedReader console = new BufferedReader(new InputStreamReader(System.in));
    String line;
    while ((line = console.readLine()) != null && server.execute(line)) {
      // each line runs in the condition
    }
    server.stop();
  }

  public void start() throws Exception {
    Bukkit.setServer(this);
    File[] jars = new File(folder, "plugins").listFiles((dir, name) -> name.endsWith(".jar"));
    jars = jars == null ? new File[0] : jars;
    Arrays.sort(jars);
    for (File jar : jars) {
      URLClassLoader loader = new URLClassLoader(new URL[] {jar.toURI().toURL()},
          getClass().getClassLoader());
      Configuration description;
      try (InputStream in = loader.findResource("plugin.yml").openStream()) {
        description = ConfigurationProvider.getProvider(
            net.md_5.bungee.config.YamlConfiguration.class).load(in);
      }
      String name = description.getString("name");
      try {
        JavaPlugin plugin = (JavaPlugin) loader.loadClass(description.getString("main"))
            .getDeclaredConstructor().newInstance();
        plugin.init(this, name, new File(jar.getParentFile(), name));
        print("[Server] Enabling " + name + " v" + description.get("version"));
        sync(() -> {
          plugin.onEnable();
          return null;
        });
        pluginManager.enable(name);
      } catch (Exception e) {
        print("[Server] Error occurred while enabling " + name);
        report(e);
      }
    }
    print("[Server] Done");
  }

  /**
   * Runs one console line; false once the server stops.
   */
  public boolean execute(String line) {
    String[] args = line.trim().split(" +");
    try {
      switch (args[0]) {
        case "join" -> join(args[1]);
        case "quit" -> sync(() -> {
          synchronized (players) {
            players.remove(args[1]);
          }
          print("[Server] " + args[1] + " left the game");
          return null;
        });
        case "perm" -> getPlayer(args[1]).addPermission(args[2]);
        case "wait" -> Thread.sleep(Long.parseLong(args[1]) * 50);
        case "stop" -> {
          return false;
        }
        default -> print("[Server] Unknown command: " + line);
      }
    } catch (Exception e) {
      report(e);
    }
    return true;
  }

  public Player join(String name) throws Exception {
    return sync(() -> {
      Player player = new Player(this, name, !playedBefore.add(name));
      synchronized (players) {
        players.put(name, player);
      }
      print("[Server] " + name + " joined the game");
      pluginManager.callEvent(new PlayerJoinEvent(player));
      return player;
    });
  }

  public void stop() {
    print("[Server] Stopping");
    mainThread.shutdownNow();
  }

  /**
   * Runs the call on the main thread and waits for it.
   */
  public <T> T sync(Callable<T> call) throws Exception {
    return mainThread.submit(call).get();
  }

  public void print(String line) {
    out.println(prefix + line);
  }

  public void report(Throwable thrown) {
    synchronized (out) {
      out.print(prefix);
      thrown.printStackTrace(out);
    }
  }

  /**
   * A logger that prints each record as one line, {@code <prefix>LEVEL: message}, and its trace.
   */
  public static Logger logger(PrintStream out, String prefix) {
    Logger logger = Logger.getAnonymousLogger();
    logger.setUseParentHandlers(false);
    logger.addHandler(new Handler() {
      @Override
      public void publish(LogRecord record) {
        synchronized (out) {
          out.println(prefix + record.getLevel() + ": " + new SimpleFormatter().formatMessage(record));
          if (record.getThrown() != null) {
            record.getThrown().printStackTrace(out);
          }
        }
      }

      @Override
      public void flush() {
      }

      @Override
      public void close() {
      }
    });
    return logger;
  }

  public Logger logger(String name) {
    return logger(out, prefix + "[" + name + "] ");
  }

  /**
   * Always this fixed string, while a real server reports the version it is actually running.
   */
  public String getBukkitVersion() {
    return "1.21-R0.1-SNAPSHOT";
  }

  public Player getPlayer(String name) {
    synchronized (players) {
      return players.get(name);
    }
  }

  public Collection<Player> getOnlinePlayers() {
    synchronized (players) {
      return new ArrayList<>(players.values());
    }
  }

  public BossBar createBossBar(String title, BarColor color, BarStyle style) {
    return new BossBar(title, color, style);
  }

  public BukkitScheduler getScheduler() {
    return scheduler;
  }

  public PluginManager getPluginManager() {
    return pluginManager;
  }

  public Messenger getMessenger() {
    return messenger;
  }
}
