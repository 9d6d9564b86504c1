/*
 * Proxy base class for preannouncements. Subclasses implement send for one wrapped Player, and the
 * proxy auto-announcer calls it once for each player.
 */
package com.elvonia.announcements.bungee.preannouncement;

import com.elvonia.announcements.bungee.player.Player;
import com.elvonia.announcements.core.preannouncement.Preannouncement;
import com.elvonia.announcements.core.preannouncement.PreannouncementType;

public abstract class BungeePreAnnouncement extends Preannouncement {

  public BungeePreAnnouncement(String accessKey, PreannouncementType type, String permission) {
    super(accessKey, type, permission);
  }

  public abstract void send(Player player);
}
