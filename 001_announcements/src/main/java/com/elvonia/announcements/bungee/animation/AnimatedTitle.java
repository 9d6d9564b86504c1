package com.elvonia.announcements.bungee.animation;

import com.elvonia.announcements.bungee.AnnouncementsBungee;
import com.elvonia.announcements.bungee.player.Player;

import java.util.List;
import java.util.concurrent.TimeUnit;

import net.md_5.bungee.api.scheduler.ScheduledTask;

class AnimatedTitle {

  private final AnnouncementsBungee plugin;

  AnimatedTitle(AnnouncementsBungee plugin) {
    this.plugin = plugin;
  }

  /**
   * One title every refreshTime ticks, the first at once. Each call counts its own titles.
   */
  void sendAnimatedTitle(Player player, List<String> titles, int refreshTime) {
    new Runnable() {
      int titleNum;
      // The lock keeps a first run on the scheduler's thread waiting until task is set.
      final ScheduledTask task;

      {
        synchronized (this) {
          task = plugin.getProxy().getScheduler().schedule(plugin, this, 0,
              ticksToMillis(refreshTime), TimeUnit.MILLISECONDS);
        }
      }

      @Override
      public synchronized void run() {
        String sentTitle = titles.get(titleNum);
        titleNum += 1;
        player.sendTitle(sentTitle);
        if (titleNum == titles.size()) {
          task.cancel();
          titleNum = 0;
        }
      }
    };
  }

  /**
   * titles and subTitles are paired by index and need the same length. The task stops only when
   * both counters reach their sizes together.
   */
  void sendAnimatedFullTitle(Player player, List<String> titles, List<String> subTitles,
      int refreshTime) {
    new Runnable() {
      int titleNum;
      int subTitleNum;
      // The lock keeps a first run on the scheduler's thread waiting until task is set.
      final ScheduledTask task;

      {
        synchronized (this) {
          task = plugin.getProxy().getScheduler().schedule(plugin, this, 0,
              ticksToMillis(refreshTime), TimeUnit.MILLISECONDS);
        }
      }

      @Override
      public synchronized void run() {
        String sentTitle = titles.get(titleNum);
        String sentSubtitle = subTitles.get(subTitleNum);
        titleNum += 1;
        subTitleNum += 1;
        player.sendTitle(sentTitle, sentSubtitle);
        if (titleNum == titles.size() && subTitleNum == subTitles.size()) {
          task.cancel();
          titleNum = 0;
          subTitleNum = 0;
        }
      }
    };
  }

  /**
   * 20 ticks per second, e.g. 10 ticks → 500 ms.
   */
  private int ticksToMillis(int input) {
    return input * 50;
  }
}
