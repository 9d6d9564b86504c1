/*
 * Shows a pre-announcement as a boss bar, either as a fixed title that stays for a set number of
 * ticks or as an animated run of titles driven by the plugin's AnimationHandler. Colour and style
 * come from the contents in both modes. The static path creates a new bar on each call and
 * schedules a synchronous task that takes players off it after stayTime ticks. The animated path
 * picks a handler overload depending on whether a health list is configured.
 */
package com.elvonia.announcements.bukkit.preannouncement.type;

import com.elvonia.announcements.bukkit.AnnouncementsBukkit;
import com.elvonia.announcements.bukkit.animation.AnimationHandler;
import com.elvonia.announcements.bukkit.preannouncement.BukkitPreAnnouncement;
import com.elvonia.announcements.core.preannouncement.PreannouncementType;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.boss.BarColor;
import org.bukkit.boss.BarStyle;
import org.bukkit.boss.BossBar;
import org.bukkit.entity.Player;

public class BossBarPreAnnouncement extends BukkitPreAnnouncement {

  private final AnnouncementsBukkit plugin;
  /**
   * Taken from the plugin once at construction, so the same handler serves every animated send of
   * this announcement.
   */
  private final AnimationHandler animationHandler;

  public BossBarPreAnnouncement(
      AnnouncementsBukkit plugin, String accessKey, String permission) {
    super(accessKey, PreannouncementType.BOSSBAR, permission);
    this.plugin = plugin;
    this.animationHandler = plugin.getAnimationHandler();
  }

  @Override
  public void send(Player player) {
    if (getPermission().isPresent() && !player.hasPermission(getPermission().get())) {
      return;
    }
    BarColor color = getContents().get("color");
    BarStyle style = getContents().get("style");
    if (!isAnimated()) {
      String title = getContents().get("title");
      int stayTime = getContents().get("stayTime");
      // Each static single-player send builds its own bar with this player's placeholders filled
      // in, so bars are not shared between players on this path.
      BossBar bossBar = plugin.getServer().createBossBar(AnnouncementsBukkit.PLACEHOLDERS.apply(title, player), color, style);
      bossBar.addPlayer(player);
      // stayTime is counted in server ticks; with 100, the player is removed about five seconds
      // later at 20 ticks per second.
      plugin
          .getServer()
          .getScheduler()
          .scheduleSyncDelayedTask(plugin, () -> bossBar.removePlayer(player), stayTime);
    } else {
      List<String> titles = getContents().get("titles");
      int refreshTime = getContents().get("refreshTime");
      List<Float> health = getContents().get("health");
      // An empty health list selects the overload without health values; a non-empty list is
      // passed to the handler alongside the titles.
      if (!health.isEmpty()) {
        animationHandler.bossBar(player, titles, health, refreshTime, color, style);
      } else {
        animationHandler.bossBar(player, titles, refreshTime, color, style);
      }
    }
  }

  @Override
  public void send(Iterable<? extends Player> players) {
    BarColor color = getContents().get("color");
    BarStyle style = getContents().get("style");
    if (!isAnimated()) {
      String title = getContents().get("title");
      int stayTime = getContents().get("stayTime");
      // The group path creates one bar that all permitted players share, and the delayed removeAll
      // clears it for everyone at once.
      BossBar bossBar = plugin.getServer().createBossBar(title, color, style);
      for (Player player : players) {
        if (getPermission().isPresent() && !player.hasPermission(getPermission().get())) {
          continue;
        }
        bossBar.addPlayer(player);
      }
      plugin.getServer().getScheduler().scheduleSyncDelayedTask(plugin, bossBar::removeAll, stayTime);
    } else {
      List<Player> toPass = new ArrayList<>();
      if (getPermission().isPresent()) {
        for (Player player : players) {
          if (!player.hasPermission(getPermission().get())) {
            continue;
          }
          toPass.add(player);
        }
      } else {
        for (Player player : players) {
          toPass.add(player);
        }
      }
      List<String> titles = getContents().get("titles");
      int refreshTime = getContents().get("refreshTime");
      List<Float> health = getContents().get("health");
      if (!health.isEmpty()) {
        animationHandler.bossBar(toPass, titles, health, refreshTime, color, style);
      } else {
        animationHandler.bossBar(toPass, titles, refreshTime, color, style);
      }
    }
  }
}
