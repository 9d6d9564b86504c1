/*
 * Entry point of the proxy-side plug-in: onEnable builds the config, storage, translations and the
 * two announcement managers, registers the plugin-message channel, listeners and commands, and
 * prints a start banner. It also hands out one wrapper object per ProxiedPlayer and per
 * CommandSender, cached in two maps, so other code keeps state on the same wrapper across calls.
 * reload refreshes the config and both managers.
 */
package com.elvonia.announcements.bungee;

import com.elvonia.announcements.bungee.autoannouncer.AnnouncerManager;
import com.elvonia.announcements.bungee.commands.CommandRegistrar;
import com.elvonia.announcements.bungee.listeners.JoinListener;
import com.elvonia.announcements.bungee.listeners.PluginMessageReceiver;
import com.elvonia.announcements.bungee.player.CommandExecutor;
import com.elvonia.announcements.bungee.player.Player;
import com.elvonia.announcements.bungee.preannouncement.BungeePreannouncementManager;
import com.elvonia.announcements.bungee.util.I18n;
import com.elvonia.announcements.bungee.util.UpdaterBungee;
import com.elvonia.announcements.bungee.util.config.Config;
import com.elvonia.announcements.bungee.util.config.Storage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.md_5.bungee.api.ChatColor;
import net.md_5.bungee.api.CommandSender;
import net.md_5.bungee.api.chat.TextComponent;
import net.md_5.bungee.api.connection.ProxiedPlayer;
import net.md_5.bungee.api.plugin.Plugin;

import org.bstats.bungeecord.Metrics;
import org.bstats.charts.SimplePie;

public class AnnouncementsBungee extends Plugin {

  /**
   * Channel name registered with the proxy during onEnable.
   */
  public static String PLUGINMSG_CHANNEL_NAME = "announcementseverywhere:plugin";

  /**
   * The plug-in's id on bStats. No id was known, so this number stands in until the registered
   * one replaces it.
   */
  private static final int BSTATS_ID = 8110;

  /**
   * Turns &-prefixed colour codes into the section-sign codes the chat API understands; for
   * instance "&6Hi" becomes a gold "Hi".
   */
  public String color(String text) {
    return ChatColor.translateAlternateColorCodes('&', text);
  }

  private Config config;
  private Storage storage;
  private I18n i18n;

  private AnnouncerManager announcerManager;
  private BungeePreannouncementManager preannouncementManager;

  private final Map<ProxiedPlayer, Player> registeredPlayers = new HashMap<>();
  private final Map<CommandSender, CommandExecutor> registeredSenders = new HashMap<>();
  private UpdaterBungee updater;

  @Override
  public void onEnable() {
    // Config comes first because the bStats chart and Storage both read from it.
    this.config = new Config(getDataFolder());
    Metrics metrics = new Metrics(this, BSTATS_ID);
    metrics.addCustomChart(
        new SimplePie("used_language", () -> config.get().getString("locale")));
    storage = new Storage(config, getDataFolder());
    this.i18n = new I18n(this);
    this.announcerManager = new AnnouncerManager(this);
    this.preannouncementManager = new BungeePreannouncementManager(this);
    getProxy().registerChannel(PLUGINMSG_CHANNEL_NAME);
    getProxy().getPluginManager().registerListener(this, new JoinListener(this));
    getProxy().getPluginManager().registerListener(this, new PluginMessageReceiver());
    CommandRegistrar commandRegistrar = new CommandRegistrar(this);
    commandRegistrar.registerCommands();
    getProxy().getConsole().sendMessage(TextComponent.fromLegacyText(color("\n" +
        "           &e______ \n" +
        "&6     /\\ &e  |  ____|\n" +
        "&6    /  \\&e  | |__     &3Developer: &9ExampleDev &3SITE: &9https://developer.example/\n" +
        "&6   / /\\ \\&e |  __|    &aRunning version &6" + getDescription().getVersion() + "\n" +
        "&6  / ____ \\&e| |____   &9Plugin running on " + getEnvironment() + "\n" +
        "&6 /_/    \\_\\&e______|\n")));
    // With update-check off, updater stays null, so getUpdater callers must handle null.
    if (config.get().getBoolean("update-check")) {
      this.updater = new UpdaterBungee(this, 59510, "announcements.updatecheck");
      updater.fetch();
    }
  }

  @Override
  public void onDisable() {
    super.onDisable();
  }

  /**
   * Config is reloaded before the preannouncement and announcer managers are asked to reload.
   */
  public void reload() {
    config.reload();
    preannouncementManager.reload();
    announcerManager.reloadAnnouncements();
  }

  public Config getConfiguration() {
    return config;
  }

  public Storage getStorage() {
    return storage;
  }

  public I18n getI18n() {
    return i18n;
  }

  public BungeePreannouncementManager getPreannouncementManager() {
    return preannouncementManager;
  }

  /**
   * Creates the wrapper on first lookup and returns the same instance afterwards, as long as
   * removePlayer has not dropped it.
   */
  public Player getPlayer(ProxiedPlayer player) {
    if (registeredPlayers.containsKey(player)) {
      return registeredPlayers.get(player);
    }
    Player aePlayer = new Player(player, this);
    registeredPlayers.put(player, aePlayer);
    return aePlayer;
  }

  /**
   * Forgets the wrappers of a player who left.
   */
  public void removePlayer(ProxiedPlayer player) {
    registeredPlayers.remove(player);
    // A ProxiedPlayer is also a CommandSender, so getSender may have cached an entry under the
    // same key; both maps are cleared.
    registeredSenders.remove(player);
  }

  public CommandExecutor getSender(CommandSender base) {
    if (registeredSenders.containsKey(base)) {
      return registeredSenders.get(base);
    }
    CommandExecutor sender = new CommandExecutor(base);
    registeredSenders.put(base, sender);
    return sender;
  }

  /**
   * Lists only players currently connected, creating wrappers for any not yet cached.
   */
  public List<Player> getPlayers() {
    List<Player> transformed = new ArrayList<>();
    for (ProxiedPlayer player : getProxy().getPlayers()) {
      transformed.add(getPlayer(player));
    }
    return transformed;
  }

  /**
   * Detects Waterfall by trying to load one of its configuration classes; if the class is absent,
   * the proxy is reported as BungeeCord.
   */
  private String getEnvironment() {
    try {
      Class.forName("io.github.waterfallmc.waterfall.conf.WaterfallConfiguration");
      return "Waterfall";
    } catch (ClassNotFoundException exc) {
      return "BungeeCord";
    }
  }

  public UpdaterBungee getUpdater() {
    return updater;
  }
}
