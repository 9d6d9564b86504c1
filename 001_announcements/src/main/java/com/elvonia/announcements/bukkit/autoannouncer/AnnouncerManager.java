/*
 * Rotates the automatic announcements. The constructor reads the announcement list and the
 * interval once, then schedules a repeating task that sends each listed preannouncement in turn to
 * all online players.
 */
package com.elvonia.announcements.bukkit.autoannouncer;

import com.elvonia.announcements.bukkit.AnnouncementsBukkit;

import java.util.List;

import org.bukkit.configuration.file.FileConfiguration;

/**
 * Every "announcer.interval" seconds sends the next of "announcer.announcements" to every online
 * player, in turn, wrapping round.
 */
public class AnnouncerManager {

  private int next;

  public AnnouncerManager(AnnouncementsBukkit plugin) {
    FileConfiguration config = plugin.getConfiguration().get();
    List<String> announcements = config.getStringList("announcer.announcements");
    // Converts seconds to ticks: an interval of 30 gives 600 ticks. The first announcement goes
    // out after one full interval.
    long interval = config.getInt("announcer.interval") * 20L;
    plugin.getServer().getScheduler().scheduleSyncRepeatingTask(plugin, () -> {
      // The key is read before next advances, and the preannouncement is looked up each time the
      // task runs.
      String accessKey = announcements.get(next);
      next = (next + 1) % announcements.size();
      plugin.getPreannouncementManager().getPreannouncement(accessKey).send(plugin.getServer().getOnlinePlayers());
    }, interval, interval);
  }
}
