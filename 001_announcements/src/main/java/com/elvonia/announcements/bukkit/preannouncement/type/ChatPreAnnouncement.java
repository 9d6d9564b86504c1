/*
 * Sends a chat pre-announcement to one permitted player, choosing between JSON and plain text, and
 * can also play a sound at the player's location.
 */
package com.elvonia.announcements.bukkit.preannouncement.type;

import com.elvonia.announcements.bukkit.AnnouncementsBukkit;
import com.elvonia.announcements.bukkit.preannouncement.BukkitPreAnnouncement;
import com.elvonia.announcements.core.preannouncement.PreannouncementType;

import net.md_5.bungee.chat.ComponentSerializer;

import org.bukkit.entity.Player;

public class ChatPreAnnouncement extends BukkitPreAnnouncement {

  public ChatPreAnnouncement(String accessKey, String permission) {
    super(accessKey, PreannouncementType.CHAT, permission);
  }

  @Override
  public void send(Player player) {
    if (getPermission().isPresent() && !player.hasPermission(getPermission().get())) {
      return;
    }
    String message = getContents().get("message");
    String sound = getContents().get("sound");
    // A message wrapped in braces is treated as JSON and parsed into components after placeholders
    // are filled; anything else goes out as plain text.
    if (message.startsWith("{") && message.endsWith("}")) {
      player.spigot().sendMessage(ComponentSerializer.parse(AnnouncementsBukkit.PLACEHOLDERS.apply(message, player)));
    } else {
      player.sendMessage(AnnouncementsBukkit.PLACEHOLDERS.apply(message, player));
    }
    // The sound is optional: a missing "sound" entry skips playback, otherwise its name is
    // resolved by SOUND_MATCHER and played at volume and pitch 1.
    if (sound != null) {
      player.playSound(player.getLocation(), AnnouncementsBukkit.SOUND_MATCHER.apply(sound), 1.0F, 1.0F);
    }
  }
}
