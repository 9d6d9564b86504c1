/*
 * Reads config.yml's "preannouncements" section once, at construction, and maps each key to a
 * Bukkit preannouncement of its configured type. The contents map is filled with the fields that
 * type reads. The auto-announcer later looks entries up by key at send time. One BookSender is
 * shared by every book entry and is also exposed through a getter.
 */
package com.elvonia.announcements.bukkit.preannouncement;

import com.elvonia.announcements.bukkit.AnnouncementsBukkit;
import com.elvonia.announcements.bukkit.preannouncement.BukkitPreAnnouncement.Contents;
import com.elvonia.announcements.bukkit.preannouncement.type.ActionbarPreAnnouncement;
import com.elvonia.announcements.bukkit.preannouncement.type.BookPreAnnouncement;
import com.elvonia.announcements.bukkit.preannouncement.type.BossBarPreAnnouncement;
import com.elvonia.announcements.bukkit.preannouncement.type.ChatPreAnnouncement;
import com.elvonia.announcements.bukkit.preannouncement.type.TitlePreAnnouncement;
import com.elvonia.announcements.bukkit.util.book.BookSender;
import com.elvonia.announcements.core.DupeUtil;
import com.elvonia.announcements.core.preannouncement.PreannouncementType;

import java.util.HashMap;
import java.util.Map;

import org.bukkit.boss.BarColor;
import org.bukkit.boss.BarStyle;
import org.bukkit.configuration.ConfigurationSection;

/**
 * Builds the preannouncements of config.yml's "preannouncements" section, one per access key.
 */
public class BukkitPreannouncementManager {

  private final BookSender bookSender = new BookSender();
  /**
   * Keyed by the section key, which is also the access key listed under announcer.announcements.
   */
  private final Map<String, BukkitPreAnnouncement> preannouncements = new HashMap<>();

  public BukkitPreannouncementManager(AnnouncementsBukkit plugin) {
    ConfigurationSection section = plugin.getConfiguration().get().getConfigurationSection("preannouncements");
    // getKeys(false) returns only the direct children, so each child section is one entry.
    for (String key : section.getKeys(false)) {
      ConfigurationSection entry = section.getConfigurationSection(key);
      // permission is null when the entry sets none.
      String permission = entry.getString("permission");
      Contents contents = new Contents();
      BukkitPreAnnouncement preannouncement;
      // The type is upper-cased, so "chat" matches CHAT. An unknown name makes valueOf throw
      // IllegalArgumentException, which stops the loop and leaves the map with only the entries
      // already built.
      switch (PreannouncementType.valueOf(entry.getString("type").toUpperCase())) {
        case CHAT -> {
          preannouncement = new ChatPreAnnouncement(key, permission);
          contents.put("message", entry.getString("message"));
          contents.put("sound", entry.getString("sound"));
        }
        case TITLE -> {
          // Both the single title and the title lists are stored. Missing lists come back empty,
          // and a missing refreshTime comes back as 0.
          preannouncement = new TitlePreAnnouncement(key, permission, plugin.getAnimationHandler());
          contents.put("title", entry.getString("title"));
          contents.put("subTitle", entry.getString("subTitle"));
          contents.put("titles", entry.getStringList("titles"));
          contents.put("subTitles", entry.getStringList("subTitles"));
          contents.put("refreshTime", entry.getInt("refreshTime"));
        }
        case ACTIONBAR -> {
          preannouncement = new ActionbarPreAnnouncement(key, permission, plugin.getAnimationHandler());
          contents.put("message", entry.getString("message"));
          contents.put("messages", entry.getStringList("messages"));
          contents.put("refreshTime", entry.getInt("refreshTime"));
        }
        case BOSSBAR -> {
          preannouncement = new BossBarPreAnnouncement(plugin, key, permission);
          contents.put("title", entry.getString("title"));
          contents.put("titles", entry.getStringList("titles"));
          contents.put("stayTime", entry.getInt("stayTime"));
          contents.put("refreshTime", entry.getInt("refreshTime"));
          // Unlike the type, color and style are not upper-cased, so they must already match a
          // constant name such as RED.
          contents.put("color", BarColor.valueOf(entry.getString("color")));
          contents.put("style", BarStyle.valueOf(entry.getString("style")));
          // health is read as strings and converted to floats by DupeUtil.parseFloats.
          contents.put("health", DupeUtil.parseFloats(entry.getStringList("health")));
        }
        // Any type not handled above builds a book entry that reads only pages.
        default -> {
          preannouncement = new BookPreAnnouncement(key, permission, bookSender);
          contents.put("pages", entry.getStringList("pages"));
        }
      }
      // animated is false when the entry does not set it.
      preannouncement.setAnimated(entry.getBoolean("animated"));
      preannouncement.setContents(contents);
      preannouncements.put(key, preannouncement);
    }
  }

  public BookSender getBookSender() {
    return bookSender;
  }

  public BukkitPreAnnouncement getPreannouncement(String accessKey) {
    // Returns null for a key that has no entry.
    return preannouncements.get(accessKey);
  }
}
