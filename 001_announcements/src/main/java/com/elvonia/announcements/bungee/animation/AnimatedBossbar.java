/*
 * Plays a boss bar animation for one player. A new bar is shown, and a repeating proxy task sets
 * the next title, and optionally health, every refresh interval. Once the frames run out, the task
 * stops and a later task removes the bar. The interval is given in ticks and turned into
 * milliseconds at 50 per tick.
 */
package com.elvonia.announcements.bungee.animation;

import com.elvonia.announcements.bungee.AnnouncementsBungee;
import com.elvonia.announcements.bungee.player.Player;
import com.elvonia.announcements.bungee.util.BossBar;

import java.util.List;
import java.util.concurrent.TimeUnit;

import net.md_5.bungee.api.chat.ComponentBuilder;
import net.md_5.bungee.api.chat.TextComponent;
import net.md_5.bungee.api.scheduler.ScheduledTask;

class AnimatedBossbar {

  private final AnnouncementsBungee plugin;

  AnimatedBossbar(AnnouncementsBungee plugin) {
    this.plugin = plugin;
  }

  void sendAnimatedBossbar(Player player, List<String> title, int refreshDelay,
      BossBar.Color color, BossBar.Style style) {
    // The placeholder title is replaced by the first run, which the scheduler starts with no
    // delay.
    BossBar bar = new BossBar(new ComponentBuilder("Ignored").create(), color, style);
    player.addToBossBar(bar);
    new Runnable() {
      int barTitleNum = 0;
      // The lock keeps a first run on the scheduler's thread waiting until task is set.
      final ScheduledTask task;

      {
        synchronized (this) {
          task = plugin.getProxy().getScheduler().schedule(plugin, this, 0,
              ticksToMillis(refreshDelay), TimeUnit.MILLISECONDS);
        }
      }

      @Override
      public synchronized void run() {
        String sentTitle = plugin.color(title.get(barTitleNum));
        barTitleNum += 1;
        bar.setTitle(TextComponent.fromLegacyText(sentTitle));
        if (title.size() == barTitleNum) {
          task.cancel();
          // Example: three titles at a refresh of 10 ticks show at 0, 500 and 1000 ms, and the bar
          // is cleared 1500 ms after the last one, at 2500 ms.
          plugin.getProxy().getScheduler().schedule(plugin, bar::removeAllPlayers,
              ticksToMillis(refreshDelay) + 1000, TimeUnit.MILLISECONDS);
          barTitleNum = 0;
        }
      }
    };
  }

  void sendAnimatedBossbar(Player player, List<String> title, List<Float> health, int refreshDelay,
      BossBar.Color color, BossBar.Style style) {
    BossBar bossBar = new BossBar(new ComponentBuilder("Ignored").create(), color, style);
    player.addToBossBar(bossBar);
    new Runnable() {
      int barTitleNum = 0;
      int healthNum = 0;
      // The lock keeps a first run on the scheduler's thread waiting until task is set.
      final ScheduledTask task;

      {
        synchronized (this) {
          task = plugin.getProxy().getScheduler().schedule(plugin, this, 0,
              ticksToMillis(refreshDelay), TimeUnit.MILLISECONDS);
        }
      }

      @Override
      public synchronized void run() {
        String sentTitle = plugin.color(title.get(barTitleNum));
        barTitleNum++;
        float sentHealth = health.get(healthNum);
        healthNum++;
        bossBar.setTitle(TextComponent.fromLegacyText(sentTitle));
        bossBar.setHealth(sentHealth);
        // The task ends only on a run where both counters reach their list sizes together, so
        // titles and health values are paired one to one.
        if (title.size() == barTitleNum && health.size() == healthNum) {
          task.cancel();
          plugin.getProxy().getScheduler().schedule(plugin, bossBar::removeAllPlayers,
              ticksToMillis(refreshDelay) + 1000, TimeUnit.MILLISECONDS);
          barTitleNum = 0;
          healthNum = 0;
        }
      }
    };
  }

  /**
   * A tick is 50 ms, so 20 ticks make one second.
   */
  private int ticksToMillis(int input) {
    return input * 50;
  }
}
