package com.elvonia.announcements.bungee.autoannouncer;

import com.elvonia.announcements.bungee.AnnouncementsBungee;

import java.util.List;
import java.util.concurrent.TimeUnit;

import net.md_5.bungee.api.scheduler.ScheduledTask;
import net.md_5.bungee.config.Configuration;

/**
 * Every "announcer.interval" seconds sends the next of "announcer.announcements" to every player,
 * in turn, wrapping round.
 */
public class AnnouncerManager {

  private final AnnouncementsBungee plugin;
  private ScheduledTask task;
  private int next;

  public AnnouncerManager(AnnouncementsBungee plugin) {
    this.plugin = plugin;
    reloadAnnouncements();
  }

  /**
   * Stops the running announcer and starts again from the config, with the first announcement.
   * The preannouncements are looked up when they are sent.
   */
  public void reloadAnnouncements() {
    if (task != null) {
      task.cancel();
    }
    next = 0;
    Configuration config = plugin.getConfiguration().get();
    List<String> announcements = config.getStringList("announcer.announcements");
    int interval = config.getInt("announcer.interval");
    task = plugin.getProxy().getScheduler().schedule(plugin, () -> {
      String accessKey = announcements.get(next);
      next = (next + 1) % announcements.size();
      plugin.getPlayers().forEach(plugin.getPreannouncementManager().getPreannouncement(accessKey)::send);
    }, interval, interval, TimeUnit.SECONDS);
  }
}
