package com.elvonia.announcements.bungee.animation;

import com.elvonia.announcements.bungee.AnnouncementsBungee;
import com.elvonia.announcements.bungee.player.Player;

import java.util.List;
import java.util.concurrent.TimeUnit;

import net.md_5.bungee.api.scheduler.ScheduledTask;

class AnimatedActionbar {

  private final AnnouncementsBungee plugin;

  AnimatedActionbar(AnnouncementsBungee plugin) {
    this.plugin = plugin;
  }

  /**
   * Shows each message in order, one every refreshTime ticks, starting at once. The list must not
   * be empty.
   */
  void sendAnimatedActionbar(Player player, List<String> message, int refreshTime) {
    new Runnable() {

      // Each call counts its own frames.
      int barNum;
      // This initialiser schedules the runnable as soon as the anonymous class is created. It holds
      // the runnable's lock, so a first run on the scheduler's thread waits until task is set.
      final ScheduledTask task;

      {
        synchronized (this) {
          task = plugin.getProxy().getScheduler().schedule(plugin, this, 0,
              ticksToMillis(refreshTime), TimeUnit.MILLISECONDS);
        }
      }

      @Override
      public synchronized void run() {
        String sentBar = message.get(barNum);
        barNum += 1;
        player.sendActionbar(sentBar, 1);
        if (barNum == message.size()) {
          task.cancel();
          barNum = 0;
        }
      }
    };
  }

  /**
   * 20 ticks per second, e.g. 20 ticks → 1000 ms.
   */
  private int ticksToMillis(int input) {
    return input * 50;
  }
}
