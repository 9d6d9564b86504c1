package com.elvonia.announcements.bungee.animation;

import com.elvonia.announcements.bungee.AnnouncementsBungee;
import com.elvonia.announcements.bungee.player.Player;

import java.util.List;
import java.util.concurrent.TimeUnit;

import net.md_5.bungee.api.scheduler.ScheduledTask;

class AnimatedActionbar {

  private final AnnouncementsBungee plugin;
  private int barNum;

  AnimatedActionbar(AnnouncementsBungee plugin) {
    this.plugin = plugin;
  }

  /**
   * Shows each message in order, one every refreshTime ticks, starting at once. The list must not
   * be empty.
   */
  void sendAnimatedActionbar(Player player, List<String> message, int refreshTime) {
    new Runnable() {

      // Initialising this field schedules the runnable as soon as the anonymous class is created.
      final ScheduledTask task = plugin.getProxy().getScheduler().schedule(plugin, this, 0,
          ticksToMillis(refreshTime), TimeUnit.MILLISECONDS);

      @Override
      public void run() {
        String sentBar = message.get(barNum);
        barNum += 1;
        player.sendActionbar(sentBar, 1);
        if (barNum == message.size()) {
          task.cancel();
          // Reset after the last frame so the next call starts from the first message.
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
