/*
 * Reacts to player joins with up to three configured greetings: a staying action bar, a boss bar
 * shown only on a player's first join, and a book opened one tick later. Each greeting has its own
 * boolean setting, and they are handled independently in that order.
 */
package com.elvonia.announcements.bukkit.util;

import com.elvonia.announcements.bukkit.AnnouncementsBukkit;
import com.elvonia.announcements.bukkit.animation.StayingActionbar;

import java.util.List;

import org.bukkit.boss.BarColor;
import org.bukkit.boss.BarStyle;
import org.bukkit.boss.BossBar;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;

public class JoinListener implements Listener {

  private final AnnouncementsBukkit plugin;

  public JoinListener(AnnouncementsBukkit plugin) {
    this.plugin = plugin;
  }

  @EventHandler
  public void onJoin(PlayerJoinEvent event) {
    Player player = event.getPlayer();
    FileConfiguration config = plugin.getConfiguration().get();
    if (config.getBoolean("enable-actionbar-on-join-stay")) {
      List<String> messages = config.getStringList("actionbar-on-join-stay-messages");
      // The instance is not stored; this listener only constructs it with the plugin, the player
      // and the messages.
      new StayingActionbar(plugin, player, messages);
    }
    if (!player.hasPlayedBefore() && config.getBoolean("enable-firstjoin-bossbar")) {
      // After the placeholder function runs, any remaining %player% token is replaced with the
      // player's name.
      String message =
          AnnouncementsBukkit.PLACEHOLDERS
              .apply(plugin.getConfig().getString("bossbar-firstjoin-message"), player)
              .replaceAll("%player%", player.getName());
      String welcomingColor = config.getString("bossbar-firstjoin-color");
      String welcomingStyle = config.getString("bossbar-firstjoin-style");
      // BarColor.valueOf and BarStyle.valueOf need exact enum constant names such as RED or SOLID;
      // any other value throws IllegalArgumentException, and a missing setting throws
      // NullPointerException.
      BossBar bar =
          plugin.getServer().createBossBar(
                  message, BarColor.valueOf(welcomingColor), BarStyle.valueOf(welcomingStyle));
      bar.addPlayer(player);
      // The first-join bar is cleared after 200 ticks, about ten seconds at 20 ticks per second.
      plugin.getServer().getScheduler().scheduleSyncDelayedTask(plugin, bar::removeAll, 200L);
    }
    if (config.getBoolean("enable-book-onjoin")) {
      // The book is opened by a task scheduled one tick later rather than inside the join event
      // itself, and the page list is read from the config when that task runs.
      plugin
          .getServer()
          .getScheduler()
          .scheduleSyncDelayedTask(
              plugin,
              () -> plugin.getPreannouncementManager().getBookSender().open(player, config.getStringList("book-onjoin")),
              1L);
    }
  }
}
