/*
 * Opens a book of the configured pages for one player, passing along the player's current server;
 * a player lacking a set permission gets nothing.
 */
package com.elvonia.announcements.bungee.preannouncement.type;

import com.elvonia.announcements.bungee.player.Player;
import com.elvonia.announcements.bungee.preannouncement.BungeePreAnnouncement;
import com.elvonia.announcements.core.preannouncement.PreannouncementType;

import java.util.List;

public class BookPreAnnouncement extends BungeePreAnnouncement {

  public BookPreAnnouncement(String accessKey, String permission) {
    super(accessKey, PreannouncementType.BOOK, permission);
  }

  @Override
  public void send(Player player) {
    if (getPermission().isPresent()) {
      if (!player.hasPermission(getPermission().get())) {
        return;
      }
    }
    // The pages list is passed on as stored, with no color translation in this class.
    List<String> pages = (List<String>) getContents().get("pages");
    player.openBook(pages, player.getServer());
  }
}
