/*
 * Single entry point for animated titles, action bars and boss bars: it builds one helper of each
 * kind from the plug-in at construction and forwards every call to it unchanged. Each call starts
 * its own scheduled task, so several animations for the same player can run at once.
 */
package com.elvonia.announcements.bungee.animation;

import com.elvonia.announcements.bungee.AnnouncementsBungee;
import com.elvonia.announcements.bungee.player.Player;
import com.elvonia.announcements.bungee.util.BossBar;

import java.util.List;

public class AnimationHandler {

  private final AnimatedTitle title;
  private final AnimatedActionbar actionBar;
  private final AnimatedBossbar bossBar;

  public AnimationHandler(AnnouncementsBungee plugin) {
    this.title = new AnimatedTitle(plugin);
    this.actionBar = new AnimatedActionbar(plugin);
    this.bossBar = new AnimatedBossbar(plugin);
  }

  public void title(Player player, List<String> titles, int refreshTime) {
    title.sendAnimatedTitle(player, titles, refreshTime);
  }

  public void fullTitle(Player player, List<String> titles, List<String> subTitles,
      int refreshTime) {
    title.sendAnimatedFullTitle(player, titles, subTitles, refreshTime);
  }

  public void actionBar(Player player, List<String> messages, int refreshTime) {
    actionBar.sendAnimatedActionbar(player, messages, refreshTime);
  }

  public void bossBar(Player player, List<String> titles, int refreshTime,
      BossBar.Color color, BossBar.Style style) {
    bossBar.sendAnimatedBossbar(player, titles, refreshTime, color, style);
  }

  /**
   * Health values pair with titles by position; the animation ends when both lists are used up on
   * the same frame.
   */
  public void bossBar(Player player, List<String> titles,
      List<Float> health, int refreshTime, BossBar.Color color, BossBar.Style style) {
    bossBar.sendAnimatedBossbar(player, titles, health, refreshTime, color, style);
  }
}
