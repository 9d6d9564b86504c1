/*
 * Sends a chat pre-announcement, as JSON or plain text, to a player holding any set permission,
 * then plays an optional sound.
 */
package com.elvonia.announcements.bungee.preannouncement.type;

import com.elvonia.announcements.bungee.player.Player;
import com.elvonia.announcements.bungee.preannouncement.BungeePreAnnouncement;
import com.elvonia.announcements.core.preannouncement.PreannouncementType;

public class ChatPreAnnouncement extends BungeePreAnnouncement {

  public ChatPreAnnouncement(String accessKey, String permission) {
    super(accessKey, PreannouncementType.CHAT, permission);
  }

  @Override
  public void send(Player player) {
    if (getPermission().isPresent()) {
      if (!player.hasPermission(getPermission().get())) {
        return;
      }
    }
    String message = (String) getContents().get("message");
    String sound = (String) getContents().get("sound");
    // A message wrapped in braces, such as {"text":"Hi"}, goes out as a JSON component; anything
    // else is sent as plain text.
    if (message.startsWith("{") && message.endsWith("}")) {
      player.sendJSONMessage(message);
    } else {
      player.sendMessage(message);
    }
    if (sound != null) {
      player.playSound(sound);
    }
  }
}
