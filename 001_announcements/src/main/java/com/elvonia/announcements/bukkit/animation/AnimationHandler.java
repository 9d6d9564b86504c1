/*
 * Sends animated titles, subtitles, action bars and boss bars to Bukkit players. Each
 * single-player overload wraps the player in a list and calls the list form. The list form passes
 * animate a frame count, the refresh interval and a consumer that shows frame n to every player.
 * animate drives the frames from one repeating sync task and runs an optional completion action
 * after the last frame. Only boss bars use that action, to remove their bars later.
 */
package com.elvonia.announcements.bukkit.animation;

import com.elvonia.announcements.bukkit.AnnouncementsBukkit;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.IntConsumer;

import net.md_5.bungee.api.ChatMessageType;
import net.md_5.bungee.api.chat.TextComponent;

import org.bukkit.boss.BarColor;
import org.bukkit.boss.BarStyle;
import org.bukkit.boss.BossBar;
import org.bukkit.entity.Player;

/**
 * Shows a list of frames, one every refreshTime ticks, the first at once; placeholders are filled
 * in for each player.
 */
public class AnimationHandler {

  /**
   * Used for the server scheduler and for createBossBar.
   */
  private final AnnouncementsBukkit plugin;

  public AnimationHandler(AnnouncementsBukkit plugin) {
    this.plugin = plugin;
  }

  public void title(Player player, List<String> titles, int refreshTime) {
    title(List.of(player), titles, refreshTime);
  }

  public void title(List<Player> players, List<String> titles, int refreshTime) {
    // The frame count comes from titles; there is no subtitle, and each title fades in over 10
    // ticks, stays 70 ticks and fades out over 20 ticks.
    animate(titles.size(), refreshTime, frame -> players.forEach(player ->
        player.sendTitle(AnnouncementsBukkit.PLACEHOLDERS.apply(titles.get(frame), player), null, 10, 70, 20)), null);
  }

  public void fullTitle(Player player, List<String> titles, List<String> subTitles, int refreshTime) {
    fullTitle(List.of(player), titles, subTitles, refreshTime);
  }

  /**
   * titles and subTitles are paired by index and need the same length.
   */
  public void fullTitle(List<Player> players, List<String> titles, List<String> subTitles, int refreshTime) {
    // The frame count comes from titles alone, so a subTitles list shorter than titles throws
    // IndexOutOfBoundsException at the first frame it lacks.
    animate(titles.size(), refreshTime, frame -> players.forEach(player ->
        player.sendTitle(AnnouncementsBukkit.PLACEHOLDERS.apply(titles.get(frame), player),
            AnnouncementsBukkit.PLACEHOLDERS.apply(subTitles.get(frame), player), 10, 70, 20)), null);
  }

  public void actionBar(Player player, List<String> messages, int refreshTime) {
    actionBar(List.of(player), messages, refreshTime);
  }

  public void actionBar(List<Player> players, List<String> messages, int refreshTime) {
    // fromLegacyText turns the section-sign colour codes in the placeholder-filled text into
    // components.
    animate(messages.size(), refreshTime, frame -> players.forEach(player ->
        player.spigot().sendMessage(ChatMessageType.ACTION_BAR, TextComponent.fromLegacyText(
            AnnouncementsBukkit.PLACEHOLDERS.apply(messages.get(frame), player)))), null);
  }

  public void bossBar(Player player, List<String> titles, int refreshTime, BarColor color, BarStyle style) {
    // A null health list leaves each bar's progress as it was created.
    bossBar(List.of(player), titles, null, refreshTime, color, style);
  }

  public void bossBar(List<Player> players, List<String> titles, int refreshTime, BarColor color, BarStyle style) {
    bossBar(players, titles, null, refreshTime, color, style);
  }

  public void bossBar(Player player, List<String> titles, List<Float> health, int refreshTime, BarColor color,
      BarStyle style) {
    bossBar(List.of(player), titles, health, refreshTime, color, style);
  }

  /**
   * Each player gets a bar of their own; titles and health, when given, are paired by index. The
   * bars go one refresh interval and a second after the last title.
   */
  public void bossBar(List<Player> players, List<String> titles, List<Float> health, int refreshTime,
      BarColor color, BarStyle style) {
    // The bars are created before the animation starts, so every frame updates the same bar per
    // player.
    Map<Player, BossBar> bars = new HashMap<>();
    for (Player player : players) {
      // Each bar starts with an empty title; the first frame sets the title on the first tick of
      // the animation.
      bars.put(player, plugin.getServer().createBossBar("", color, style));
      bars.get(player).addPlayer(player);
    }
    animate(titles.size(), refreshTime, frame -> bars.forEach((player, bar) -> {
      bar.setTitle(AnnouncementsBukkit.PLACEHOLDERS.apply(titles.get(frame), player));
      if (health != null) {
        // Bukkit's setProgress accepts only 0.0 to 1.0, so the configured health values must lie
        // in that range.
        bar.setProgress(health.get(frame));
      }
    }), () -> plugin.getServer().getScheduler().scheduleSyncDelayedTask(plugin,
        () -> bars.values().forEach(BossBar::removeAll), refreshTime + 20L));
  }

  /**
   * frame and task are one-element arrays so the lambda can change and read them. The scheduler
   * runs the task on a tick after this call returns, so task[0] already holds the id when the task
   * first cancels itself. refreshTime is in ticks, and 20 ticks make one second.
   */
  private void animate(int frames, int refreshTime, IntConsumer show, Runnable done) {
    int[] frame = {0};
    int[] task = {0};
    task[0] = plugin.getServer().getScheduler().scheduleSyncRepeatingTask(plugin, () -> {
      show.accept(frame[0]++);
      // Stops after the last frame. With three frames, the task shows frames 0, 1 and 2; after
      // frame 2, frame[0] becomes 3, which equals frames, so the task cancels itself and runs
      // done.
      if (frame[0] == frames) {
        plugin.getServer().getScheduler().cancelTask(task[0]);
        if (done != null) {
          done.run();
        }
      }
    }, 0, refreshTime);
  }
}
