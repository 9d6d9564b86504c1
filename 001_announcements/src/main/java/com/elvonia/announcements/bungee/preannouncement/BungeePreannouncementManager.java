/*
 * Maps each key of config.yml's "preannouncements" section to a proxy preannouncement of its
 * configured type. The contents map is filled with the fields that type reads. The map is built at
 * construction and can be rebuilt at any time by reload. A single AnimationHandler is created
 * once, shared by the title, action-bar and boss-bar entries, and kept across reloads.
 */
package com.elvonia.announcements.bungee.preannouncement;

import com.elvonia.announcements.bungee.AnnouncementsBungee;
import com.elvonia.announcements.bungee.animation.AnimationHandler;
import com.elvonia.announcements.bungee.preannouncement.type.ActionbarPreAnnouncement;
import com.elvonia.announcements.bungee.preannouncement.type.BookPreAnnouncement;
import com.elvonia.announcements.bungee.preannouncement.type.BossBarPreAnnouncement;
import com.elvonia.announcements.bungee.preannouncement.type.ChatPreAnnouncement;
import com.elvonia.announcements.bungee.preannouncement.type.TitlePreAnnouncement;
import com.elvonia.announcements.bungee.util.BossBar;
import com.elvonia.announcements.core.DupeUtil;
import com.elvonia.announcements.core.preannouncement.PreannouncementType;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import net.md_5.bungee.config.Configuration;

/**
 * Builds the preannouncements of config.yml's "preannouncements" section, one per access key.
 */
public class BungeePreannouncementManager {

  private final AnnouncementsBungee plugin;
  /**
   * Created once in the constructor, so every reload hands the same handler to the new entries.
   */
  private final AnimationHandler animationHandler;
  private final Map<String, BungeePreAnnouncement> preannouncements = new HashMap<>();

  public BungeePreannouncementManager(AnnouncementsBungee plugin) {
    this.plugin = plugin;
    this.animationHandler = new AnimationHandler(plugin);
    reload();
  }

  /**
   * Builds every entry anew, with the contents that its type reads.
   */
  public void reload() {
    // The map is cleared first, so entries removed from the config disappear. An exception later
    // in the loop leaves only the entries built before it.
    preannouncements.clear();
    Configuration section = plugin.getConfiguration().get().getSection("preannouncements");
    for (String key : section.getKeys()) {
      Configuration entry = section.getSection(key);
      // The explicit null default means a missing permission stays null.
      String permission = entry.getString("permission", null);
      Map<String, Object> contents = new HashMap<>();
      BungeePreAnnouncement preannouncement;
      // The type is upper-cased as on Bukkit; an unknown name makes valueOf throw
      // IllegalArgumentException.
      switch (PreannouncementType.valueOf(entry.getString("type").toUpperCase())) {
        case CHAT -> {
          preannouncement = new ChatPreAnnouncement(key, permission);
          contents.put("message", entry.getString("message"));
          // sound is null when the entry sets none.
          contents.put("sound", entry.getString("sound", null));
        }
        case TITLE -> {
          preannouncement = new TitlePreAnnouncement(key, permission, animationHandler);
          contents.put("title", entry.getString("title"));
          contents.put("subTitle", entry.getString("subTitle"));
          contents.put("titles", entry.getStringList("titles"));
          contents.put("subTitles", entry.getStringList("subTitles"));
          contents.put("refreshTime", entry.getInt("refreshTime"));
        }
        case ACTIONBAR -> {
          preannouncement = new ActionbarPreAnnouncement(key, permission, animationHandler);
          contents.put("message", entry.getString("message"));
          contents.put("messages", entry.getStringList("messages"));
          contents.put("refreshTime", entry.getInt("refreshTime"));
        }
        case BOSSBAR -> {
          preannouncement = new BossBarPreAnnouncement(key, permission, plugin, animationHandler);
          contents.put("title", entry.getString("title"));
          contents.put("titles", entry.getStringList("titles"));
          contents.put("stayTime", entry.getInt("stayTime"));
          contents.put("refreshTime", entry.getInt("refreshTime"));
          // color and style must already be upper-case constant names such as PINK or SEGMENTED_6.
          contents.put("color", BossBar.Color.valueOf(entry.getString("color")));
          contents.put("style", BossBar.Style.valueOf(entry.getString("style")));
          // getList keeps both YAML numbers and strings. String.valueOf turns each into text, so
          // 0.5 and "0.5" both reach parseFloats as "0.5".
          List<String> health = entry.getList("health").stream().map(String::valueOf).collect(Collectors.toList());
          contents.put("health", DupeUtil.parseFloats(health));
        }
        default -> {
          preannouncement = new BookPreAnnouncement(key, permission);
          contents.put("pages", entry.getStringList("pages"));
        }
      }
      // animated is false when the entry does not set it.
      preannouncement.setAnimated(entry.getBoolean("animated"));
      preannouncement.setContents(contents);
      preannouncements.put(key, preannouncement);
    }
  }

  public BungeePreAnnouncement getPreannouncement(String accessKey) {
    // Returns null for a key that has no entry.
    return preannouncements.get(accessKey);
  }
}
