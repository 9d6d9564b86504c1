/*
 * Bukkit base class for preannouncements. Subclasses implement send for one player, and the
 * Iterable overload calls it for each player in turn.
 */
package com.elvonia.announcements.bukkit.preannouncement;

import com.elvonia.announcements.core.preannouncement.Preannouncement;
import com.elvonia.announcements.core.preannouncement.PreannouncementType;

import java.util.HashMap;

import org.bukkit.entity.Player;

public abstract class BukkitPreAnnouncement extends Preannouncement {

  public BukkitPreAnnouncement(String accessKey, PreannouncementType type, String permission) {
    super(accessKey, type, permission);
  }

  public abstract void send(Player player);

  public void send(Iterable<? extends Player> players) {
    for (Player player : players) {
      send(player);
    }
  }

  @Override
  public Contents getContents() {
    // The cast holds because the manager stores a Contents for every entry; any other map type
    // would throw ClassCastException here.
    return (Contents) super.getContents();
  }

  /**
   * Contents whose get returns the type that the caller reads.
   */
  public static class Contents extends HashMap<String, Object> {

    @SuppressWarnings("unchecked")
    public <T> T get(String key) {
      // The cast is unchecked, so a wrong type fails where the caller assigns the result, not
      // here.
      return (T) super.get(key);
    }
  }
}
