/*
 * Starts the announcements plug-in on a Bukkit server. On enable it first picks the placeholder
 * function, then loads the config and storage from the data folder, builds the shared components
 * in order and registers the join listener. Other classes reach this shared state through the
 * getters and the two static functions. The preannouncement manager reads the configuration and
 * the animation handler through these getters while it is being built, so both fields must be
 * assigned before it is constructed.
 */
package com.elvonia.announcements.bukkit;

import com.cryptomorin.xseries.XSound;
import com.elvonia.announcements.bukkit.animation.AnimationHandler;
import com.elvonia.announcements.bukkit.autoannouncer.AnnouncerManager;
import com.elvonia.announcements.bukkit.preannouncement.BukkitPreannouncementManager;
import com.elvonia.announcements.bukkit.util.I18n;
import com.elvonia.announcements.bukkit.util.JoinListener;
import com.elvonia.announcements.bukkit.util.config.Config;
import com.elvonia.announcements.bukkit.util.config.Storage;

import java.util.function.BiFunction;
import java.util.function.Function;

import me.clip.placeholderapi.PlaceholderAPI;

import org.bukkit.Sound;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

public class AnnouncementsBukkit extends JavaPlugin {

  /**
   * PlaceholderAPI's placeholders when that plug-in is on the server, else the text as it is.
   */
  public static BiFunction<String, Player, String> PLACEHOLDERS = (text, player) -> text;

  /**
   * Turns a sound name into a Bukkit Sound through XSeries; when no sound matches, the Optional's
   * get throws NoSuchElementException.
   */
  public static Function<String, Sound> SOUND_MATCHER =
      name -> XSound.matchXSound(name).get().parseSound();

  private Config config;
  private Storage storage;
  private AnimationHandler animationHandler;
  private BukkitPreannouncementManager preannouncementManager;

  @Override
  public void onEnable() {
    // The placeholder function is replaced before any component is built, so every later
    // PLACEHOLDERS.apply uses PlaceholderAPI whenever that plug-in is enabled.
    if (getServer().getPluginManager().isPluginEnabled("PlaceholderAPI")) {
      PLACEHOLDERS = (text, player) -> PlaceholderAPI.setPlaceholders(player, text);
    }
    this.config = new Config(getDataFolder());
    this.storage = new Storage(config, getDataFolder());
    new I18n(this);
    // The boss-bar type takes the animation handler from here, so it is built first.
    this.animationHandler = new AnimationHandler(this);
    this.preannouncementManager = new BukkitPreannouncementManager(this);
    // The instance is not kept; the repeating task it schedules keeps the announcer running.
    new AnnouncerManager(this);
    getServer().getPluginManager().registerEvents(new JoinListener(this), this);
  }

  public Config getConfiguration() {
    return config;
  }

  public Storage getStorage() {
    return storage;
  }

  public AnimationHandler getAnimationHandler() {
    return animationHandler;
  }

  public BukkitPreannouncementManager getPreannouncementManager() {
    return preannouncementManager;
  }
}
