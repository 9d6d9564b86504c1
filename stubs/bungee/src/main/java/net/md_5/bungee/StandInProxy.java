package net.md_5.bungee;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.nio.file.Files;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;
import java.util.logging.Level;
import java.util.logging.Logger;

import net.md_5.bungee.api.ChatMessageType;
import net.md_5.bungee.api.CommandSender;
import net.md_5.bungee.api.ProxyConfig;
import net.md_5.bungee.api.ProxyServer;
import net.md_5.bungee.api.ReconnectHandler;
import net.md_5.bungee.api.Title;
import net.md_5.bungee.api.chat.BaseComponent;
import net.md_5.bungee.api.chat.TextComponent;
import net.md_5.bungee.api.config.ConfigurationAdapter;
import net.md_5.bungee.api.config.ServerInfo;
import net.md_5.bungee.api.connection.Connection;
import net.md_5.bungee.api.connection.ProxiedPlayer;
import net.md_5.bungee.api.connection.Server;
import net.md_5.bungee.api.event.PlayerDisconnectEvent;
import net.md_5.bungee.api.event.PluginMessageEvent;
import net.md_5.bungee.api.event.PostLoginEvent;
import net.md_5.bungee.api.plugin.Plugin;
import net.md_5.bungee.api.plugin.PluginManager;
import net.md_5.bungee.api.scheduler.ScheduledTask;
import net.md_5.bungee.api.scheduler.TaskScheduler;
import net.md_5.bungee.protocol.packet.BossBar;

/**
 * Stand-in for a BungeeCord proxy (stubs/bungee), not the real proxy: bungeecord-api's own
 * PluginManager loads {@code <folder>/plugins/*.jar} by bungee.yml and runs events and commands;
 * this class gives it players, servers, a console, a scheduler and titles. Each
 * {@code name=<folder>} argument starts a stand-in Bukkit server behind it, and plugin messages go
 * both ways between a player's server connection and the Bukkit player of the same name. Console
 * lines: {@code join <player> <server>}, {@code quit <player>}, {@code perm <player> <node>} (also
 * before the player joins),
 * {@code wait <ticks>}, {@code stop}; any other line is a proxy command.
 */
public class StandInProxy extends ProxyServer {

  private final File folder;
  private final PrintStream out;
  private final Logger logger;
  private final PluginManager pluginManager;
  private final Scheduler scheduler = new Scheduler();
  private final Map<String, Client> players = Collections.synchronizedMap(new LinkedHashMap<>());
  private final Map<String, ServerInfo> servers = new LinkedHashMap<>();
  private final Map<String, org.bukkit.Server> backends = new LinkedHashMap<>();
  private final Set<String> channels = ConcurrentHashMap.newKeySet();
  private final Map<String, Set<String>> permissions = new ConcurrentHashMap<>();
  private final CommandSender console = implement(CommandSender.class, "CONSOLE", new Client("CONSOLE", null));

  public StandInProxy(File folder, PrintStream out) {
    this.folder = folder;
    this.out = out;
    this.logger = org.bukkit.Server.logger(out, "[Proxy] ");
    ProxyServer.setInstance(this);
    pluginManager = new PluginManager(this);
  }

  public static void main(String[] args) throws Exception {
    StandInProxy proxy = new StandInProxy(new File(args[0]), System.out);
    for (int i = 1; i < args.length; i++) {
      String[] server = args[i].split("=", 2);
      proxy.addServer(server[0], new File(server[1]));
    }
    proxy.start();
    BufferedReader console = new BufferedReader(new InputStreamReader(System.in));
    String line;
    while ((line = console.readLine()) != null && proxy.execute(line)) {
      // each line runs in the condition
    }
    proxy.stop();
  }

  public void addServer(String name, File serverFolder) {
    org.bukkit.Server backend = new org.bukkit.Server(serverFolder, out, "[" + name + "] ");
    backend.getMessenger().toProxy = (player, channel, data) -> {
      ProxiedPlayer from = getPlayer(player.getName());
      pluginManager.callEvent(new PluginMessageEvent(from.getServer(), from, channel, data));
    };
    backends.put(name, backend);
    servers.put(name, implement(ServerInfo.class, name, (self, method, args) -> switch (method.getName()) {
      // With no player on this server the message is dropped and false returned, and a queue flag
      // is ignored; BungeeCord queues such data until a player connects.
      case "sendData" -> getPlayers().stream().filter(player -> name.equals(players.get(player.getName()).server))
          .findFirst().map(player -> deliver(name, player.getName(), (String) args[0], (byte[]) args[1]))
          .orElse(false);
      default -> throw new UnsupportedOperationException(method.getName());
    }));
  }

  /**
   * Starts the servers behind the proxy, then the proxy's plug-ins. bStats stays off unless its
   * config.yml says otherwise.
   */
  public void start() throws Exception {
    for (org.bukkit.Server backend : backends.values()) {
      backend.start();
    }
    File bStats = new File(folder, "plugins/bStats/config.yml");
    if (!bStats.exists()) {
      bStats.getParentFile().mkdirs();
      Files.writeString(bStats.toPath(), "enabled: false\n");
    }
    pluginManager.detectPlugins(getPluginsFolder());
    pluginManager.loadPlugins();
    pluginManager.enablePlugins();
    out.println("[Proxy] Done");
  }

  /**
   * Runs one console line; false once the proxy stops.
   */
  public boolean execute(String line) {
    String[] args = line.trim().split(" +");
    try {
      switch (args[0]) {
        case "join" -> {
          Client client = new Client(args[1], args[2]);
          client.player = implement(ProxiedPlayer.class, args[1], client);
          client.connection = implement(Server.class, args[1] + " on " + args[2], (self, method, a) ->
              switch (method.getName()) {
                case "getInfo" -> servers.get(args[2]);
                case "sendData" -> deliver(args[2], args[1], (String) a[0], (byte[]) a[1]);
                default -> throw new UnsupportedOperationException(method.getName());
              });
          players.put(args[1], client);
          out.println("[Proxy] " + args[1] + " joined, on " + args[2]);
          pluginManager.callEvent(new PostLoginEvent(client.player, servers.get(args[2]), (result, error) -> { }));
          backends.get(args[2]).join(args[1]);
        }
        case "quit" -> {
          Client client = players.remove(args[1]);
          backends.get(client.server).execute(line);
          out.println("[Proxy] " + args[1] + " left");
          pluginManager.callEvent(new PlayerDisconnectEvent(client.player));
        }
        case "perm" -> permissions.computeIfAbsent(args[1], name -> ConcurrentHashMap.newKeySet()).add(args[2]);
        case "wait" -> Thread.sleep(Long.parseLong(args[1]) * 50);
        case "stop" -> {
          return false;
        }
        default -> {
          if (!pluginManager.dispatchCommand(console, line)) {
            out.println("[Proxy] Unknown command: " + line);
          }
        }
      }
    } catch (Exception e) {
      e.printStackTrace(out);
    }
    return true;
  }

  /**
   * Hands a plugin message to the server's listeners, on its main thread, through the Bukkit
   * player of that name; false when that player is not there.
   */
  private boolean deliver(String server, String player, String channel, byte[] data) {
    org.bukkit.Server backend = backends.get(server);
    org.bukkit.entity.Player target = backend.getPlayer(player);
    if (target != null) {
      backend.getScheduler().scheduleSyncDelayedTask(null,
          () -> backend.getMessenger().dispatchIncomingMessage(target, channel, data), 0);
    }
    return target != null;
  }

  @SuppressWarnings("unchecked")
  private static <T> T implement(Class<T> type, String name, InvocationHandler handler) {
    return (T) Proxy.newProxyInstance(StandInProxy.class.getClassLoader(), new Class<?>[] {type},
        (self, method, args) -> switch (method.getName()) {
          case "hashCode" -> System.identityHashCode(self);
          case "equals" -> self == args[0];
          case "toString", "getName" -> name;
          default -> handler.invoke(self, method, args);
        });
  }

  private static String text(Object message) {
    if (message instanceof BaseComponent[] components) {
      return TextComponent.toLegacyText(components);
    }
    return message instanceof BaseComponent component ? component.toLegacyText() : String.valueOf(message);
  }

  /**
   * A player on a server, or the console when it has none: prints what reaches it.
   */
  private class Client implements InvocationHandler {

    private final String name;
    private final String server;
    private final Map<UUID, String> bossBars = new ConcurrentHashMap<>();
    private Server connection;
    private ProxiedPlayer player;

    Client(String name, String server) {
      this.name = name;
      this.server = server;
    }

    void print(String kind, String text) {
      out.println("[" + name + "] " + kind + ": " + text.replace("\n", "\\n"));
    }

    @Override
    public Object invoke(Object self, java.lang.reflect.Method method, Object[] args) {
      switch (method.getName()) {
        case "hasPermission":
          // The console passes every check, as on BungeeCord; a player has only the nodes given by
          // perm lines, with none of BungeeCord's group permissions.
          return server == null || permissions.getOrDefault(name, Set.of()).contains((String) args[0]);
        case "sendMessage":
          if (server == null) {
            out.println(text(args[args.length - 1]));
          } else {
            print(args[0] == ChatMessageType.ACTION_BAR ? "actionbar" : "chat", text(args[args.length - 1]));
          }
          return null;
        case "getServer":
          return connection;
        case "getUniqueId":
          // BungeeCord's offline-mode id hashes "OfflinePlayer:" plus the name, so ids made here
          // differ from a real proxy's for the same name.
          return UUID.nameUUIDFromBytes(name.getBytes());
        case "unsafe":
          // Every packet sent through this view is taken as a boss-bar packet, while the real
          // proxy sends any packet to the client.
          return implement(Connection.Unsafe.class, name, (unsafe, send, packet) -> {
            show((BossBar) packet[0]);
            return null;
          });
        default:
          throw new UnsupportedOperationException(method.getName());
      }
    }

    /**
     * Prints a boss-bar packet: shown, changed (title or health) or hidden.
     */
    private void show(BossBar packet) {
      switch (packet.getAction()) {
        case 0 -> {
          bossBars.put(packet.getUuid(), text(packet.getTitle()));
          print("bossbar shown", text(packet.getTitle()) + " [color " + packet.getColor() + " division "
              + packet.getDivision() + " health " + packet.getHealth() + "]");
        }
        case 1 -> print("bossbar hidden", bossBars.remove(packet.getUuid()));
        case 2 -> print("bossbar changed", bossBars.get(packet.getUuid()) + " [health " + packet.getHealth() + "]");
        case 3 -> {
          bossBars.put(packet.getUuid(), text(packet.getTitle()));
          print("bossbar changed", text(packet.getTitle()));
        }
        default -> print("bossbar changed", packet.toString());
      }
    }
  }

  private class Scheduler implements TaskScheduler {

    private final ScheduledExecutorService pool = Executors.newScheduledThreadPool(4, task -> {
      Thread thread = new Thread(task, "Proxy task");
      thread.setDaemon(true);
      return thread;
    });
    private int ids;

    @Override
    public synchronized ScheduledTask schedule(Plugin owner, Runnable task, long delay, long period, TimeUnit unit) {
      Task scheduled = new Task(++ids, owner, task);
      Runnable guarded = () -> {
        try {
          if (!scheduled.cancelled) {
            task.run();
          }
        } catch (Throwable thrown) {
          logger.log(Level.WARNING, "Task #" + scheduled.id + " threw", thrown);
        }
      };
      scheduled.future = period > 0 ? pool.scheduleAtFixedRate(guarded, delay, period, unit)
          : pool.schedule(guarded, delay, unit);
      if (scheduled.cancelled) {
        scheduled.future.cancel(false);
      }
      return scheduled;
    }

    @Override
    public ScheduledTask schedule(Plugin owner, Runnable task, long delay, TimeUnit unit) {
      return schedule(owner, task, delay, 0, unit);
    }

    @Override
    public ScheduledTask runAsync(Plugin owner, Runnable task) {
      return schedule(owner, task, 0, TimeUnit.MILLISECONDS);
    }

    @Override
    public void cancel(ScheduledTask task) {
      task.cancel();
    }

    @Override
    public void cancel(int id) {
      // Cancelling by id, or by plugin below, throws here, while BungeeCord's scheduler cancels
      // the matching tasks.
      throw new UnsupportedOperationException();
    }

    @Override
    public int cancel(Plugin plugin) {
      throw new UnsupportedOperationException();
    }

    @Override
    public Unsafe unsafe() {
      throw new UnsupportedOperationException();
    }
  }

  private static class Task implements ScheduledTask {

    private final int id;
    private final Plugin owner;
    private final Runnable task;
    private volatile boolean cancelled;
    private volatile Future<?> future;

    Task(int id, Plugin owner, Runnable task) {
      this.id = id;
      this.owner = owner;
      this.task = task;
    }

    @Override
    public int getId() {
      return id;
    }

    @Override
    public Plugin getOwner() {
      return owner;
    }

    @Override
    public Runnable getTask() {
      return task;
    }

    @Override
    public void cancel() {
      cancelled = true;
      if (future != null) {
        future.cancel(false);
      }
    }
  }

  @Override
  public Title createTitle() {
    String[] lines = {"", ""};
    return implement(Title.class, "title", (self, method, args) -> {
      switch (method.getName()) {
        case "title" -> lines[0] = text(args[0]);
        case "subTitle" -> lines[1] = text(args[0]);
        case "send" -> players.get(((ProxiedPlayer) args[0]).getName()).print("title",
            lines[0] + (lines[1].isEmpty() ? "" : " / " + lines[1]));
        default -> {
          // timings: a title stays as long as the client shows it
        }
      }
      return self;
    });
  }

  public void stop() {
    out.println("[Proxy] Stopping");
    scheduler.pool.shutdownNow();
    backends.values().forEach(org.bukkit.Server::stop);
  }

  @Override
  public void stop(String reason) {
    // The reason is ignored and no player is disconnected; BungeeCord kicks each player with it
    // before shutting down.
    stop();
  }

  @Override
  public String getName() {
    return "StandInProxy";
  }

  @Override
  public String getVersion() {
    return "1.21-stand-in";
  }

  @Override
  public String getTranslation(String name, Object... args) {
    // Returns the key itself; BungeeCord looks it up in its message bundle and formats it with the
    // arguments.
    return name;
  }

  @Override
  public Logger getLogger() {
    return logger;
  }

  @Override
  public Collection<ProxiedPlayer> getPlayers() {
    synchronized (players) {
      return players.values().stream().map(client -> client.player).collect(Collectors.toList());
    }
  }

  @Override
  public ProxiedPlayer getPlayer(String name) {
    Client client = players.get(name);
    return client == null ? null : client.player;
  }

  @Override
  public ProxiedPlayer getPlayer(UUID uuid) {
    // BungeeCord looks the player up by UUID and gives null when absent; here any call throws.
    throw new UnsupportedOperationException();
  }

  @Override
  public Map<String, ServerInfo> getServers() {
    return servers;
  }

  @Override
  public ServerInfo getServerInfo(String name) {
    return servers.get(name);
  }

  @Override
  public PluginManager getPluginManager() {
    return pluginManager;
  }

  @Override
  public ConfigurationAdapter getConfigurationAdapter() {
    throw new UnsupportedOperationException();
  }

  @Override
  public void setConfigurationAdapter(ConfigurationAdapter adapter) {
    throw new UnsupportedOperationException();
  }

  @Override
  public ReconnectHandler getReconnectHandler() {
    throw new UnsupportedOperationException();
  }

  @Override
  public void setReconnectHandler(ReconnectHandler handler) {
    throw new UnsupportedOperationException();
  }

  @Override
  public void registerChannel(String channel) {
    channels.add(channel);
  }

  @Override
  public void unregisterChannel(String channel) {
    channels.remove(channel);
  }

  @Override
  public Collection<String> getChannels() {
    return channels;
  }

  @Override
  public String getGameVersion() {
    return "1.21";
  }

  @Override
  public int getProtocolVersion() {
    return 767;
  }

  @Override
  public ServerInfo constructServerInfo(String name, InetSocketAddress address, String motd, boolean restricted) {
    throw new UnsupportedOperationException();
  }

  @Override
  public ServerInfo constructServerInfo(String name, SocketAddress address, String motd, boolean restricted) {
    throw new UnsupportedOperationException();
  }

  @Override
  public CommandSender getConsole() {
    return console;
  }

  @Override
  public File getPluginsFolder() {
    return new File(folder, "plugins");
  }

  @Override
  public TaskScheduler getScheduler() {
    return scheduler;
  }

  @Override
  public int getOnlineCount() {
    return players.size();
  }

  @Override
  public void broadcast(String message) {
    // Broadcasting throws here in every form, while BungeeCord sends the message to each online
    // player.
    throw new UnsupportedOperationException();
  }

  @Override
  public void broadcast(BaseComponent... message) {
    throw new UnsupportedOperationException();
  }

  @Override
  public void broadcast(BaseComponent message) {
    throw new UnsupportedOperationException();
  }

  @Override
  public Collection<String> getDisabledCommands() {
    // Always empty, where BungeeCord gives the commands disabled in its config.
    return List.of();
  }

  /**
   * Every setting that is asked for is off, e.g. logging commands.
   */
  @Override
  public ProxyConfig getConfig() {
    // A real proxy answers with its configured settings; this one answers false to every method.
    return implement(ProxyConfig.class, "config", (self, method, args) -> false);
  }

  @Override
  public Collection<ProxiedPlayer> matchPlayer(String match) {
    // BungeeCord returns the players whose names match; here it throws.
    throw new UnsupportedOperationException();
  }

  @Override
  public Unsafe unsafe() {
    throw new UnsupportedOperationException();
  }
}
