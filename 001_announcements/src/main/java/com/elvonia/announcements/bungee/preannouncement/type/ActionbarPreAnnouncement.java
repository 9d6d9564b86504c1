/*
 * Sends a configured pre-announcement to one player's action bar, either as one static message or
 * as an animated sequence handed to the shared animation handler. The contents map is read by key
 * on each send, so it must hold "message" when not animated, and "messages" plus "refreshTime"
 * when animated.
 */
package com.elvonia.announcements.bungee.preannouncement.type;

import com.elvonia.announcements.bungee.animation.AnimationHandler;
import com.elvonia.announcements.bungee.player.Player;
import com.elvonia.announcements.bungee.preannouncement.BungeePreAnnouncement;
import com.elvonia.announcements.core.preannouncement.PreannouncementType;

import java.util.List;
import java.util.stream.Collectors;

import net.md_5.bungee.api.ChatColor;

public class ActionbarPreAnnouncement extends BungeePreAnnouncement {

  private AnimationHandler animationHandler;

  public ActionbarPreAnnouncement(
      String accessKey, String permission, AnimationHandler animationHandler) {
    super(accessKey, PreannouncementType.ACTIONBAR, permission);
    this.animationHandler = animationHandler;
  }

  @Override
  public void send(Player player) {
    // If a permission is set and the player lacks it, nothing is sent; with no permission every
    // player receives it.
    if (getPermission().isPresent()) {
      if (!player.hasPermission(getPermission().get())) {
        return;
      }
    }
    if (!isAnimated()) {
      player.sendActionbar((String) getContents().get("message"));
    } else {
      // Only the animated frames have '&' color codes translated here, so "&aHi" reaches the
      // handler with a section-sign color code.
      List<String> messages =
          ((List<String>) getContents().get("messages"))
              .stream()
                  .map(s -> ChatColor.translateAlternateColorCodes('&', s))
                  .collect(Collectors.toList());
      int refreshTime = (Integer) getContents().get("refreshTime");
      animationHandler.actionBar(player, messages, refreshTime);
    }
  }
}
