/*
 * Opens a book of configured pages for one player through the shared BookSender, after checking
 * the optional permission. Only the single-player send is overridden here.
 */
package com.elvonia.announcements.bukkit.preannouncement.type;

import com.elvonia.announcements.bukkit.preannouncement.BukkitPreAnnouncement;
import com.elvonia.announcements.bukkit.util.book.BookSender;
import com.elvonia.announcements.core.preannouncement.PreannouncementType;

import java.util.List;

import org.bukkit.entity.Player;

public class BookPreAnnouncement extends BukkitPreAnnouncement {

  private final BookSender bookSender;

  public BookPreAnnouncement(String accessKey, String permission, BookSender bookSender) {
    super(accessKey, PreannouncementType.BOOK, permission);
    this.bookSender = bookSender;
  }

  @Override
  public void send(Player player) {
    if (getPermission().isPresent() && !player.hasPermission(getPermission().get())) {
      return;
    }
    List<String> pages = getContents().get("pages");
    bookSender.open(player, pages);
  }
}
