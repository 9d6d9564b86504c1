/*
 * Sends a pre-announcement to players' action bars, either once as a single message or as a timed
 * sequence of messages handed to the shared AnimationHandler. Both send methods check the optional
 * permission before anything reaches a player. The single-player path also fills in placeholders
 * for that player, while the animated group path builds one filtered list and passes it to the
 * handler in a single call.
 */
package com.elvonia.announcements.bukkit.preannouncement.type;

import com.elvonia.announcements.bukkit.AnnouncementsBukkit;
import com.elvonia.announcements.bukkit.animation.AnimationHandler;
import com.elvonia.announcements.bukkit.preannouncement.BukkitPreAnnouncement;
import com.elvonia.announcements.core.preannouncement.PreannouncementType;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import net.md_5.bungee.api.ChatMessageType;
import net.md_5.bungee.api.chat.TextComponent;

import org.bukkit.entity.Player;

public class ActionbarPreAnnouncement extends BukkitPreAnnouncement {

  private final AnimationHandler animationHandler;

  public ActionbarPreAnnouncement(
      String accessKey, String permission, AnimationHandler animationHandler) {
    super(accessKey, PreannouncementType.ACTIONBAR, permission);
    this.animationHandler = animationHandler;
  }

  @Override
  public void send(Player player) {
    if (getPermission().isPresent() && !player.hasPermission(getPermission().get())) {
      return;
    }
    // Static mode reads the "message" entry and turns its legacy colour codes into components,
    // because the action bar channel takes components rather than a plain string.
    if (!isAnimated()) {
      player
          .spigot()
          .sendMessage(
              ChatMessageType.ACTION_BAR,
              TextComponent.fromLegacyText(
                  AnnouncementsBukkit.PLACEHOLDERS.apply(getContents().get("message"), player)));
    } else {
      List<String> messages = getContents().get("messages");
      // Placeholders are resolved here for this player, so the list handed to the handler is
      // already specific to them.
      messages =
          messages
              .stream()
              .map(message -> AnnouncementsBukkit.PLACEHOLDERS.apply(message, player))
              .collect(Collectors.toList());
      int refreshTime = getContents().get("refreshTime");
      animationHandler.actionBar(player, messages, refreshTime);
    }
  }

  @Override
  public void send(Iterable<? extends Player> players) {
    // Without animation, each player goes through the single-player method, which does its own
    // permission check and placeholder fill.
    if (!isAnimated()) {
      for (Player player : players) {
        send(player);
      }
    } else {
      // Animated group sends collect the permitted players first so that the handler receives the
      // whole audience at once; with no permission set, every player is kept.
      List<Player> toPass = new ArrayList<>();
      if (getPermission().isPresent()) {
        for (Player player : players) {
          if (!player.hasPermission(getPermission().get())) {
            continue;
          }
          toPass.add(player);
        }
      } else {
        for (Player player : players) {
          toPass.add(player);
        }
      }
      List<String> messages = getContents().get("messages");
      int refreshTime = getContents().get("refreshTime");
      animationHandler.actionBar(toPass, messages, refreshTime);
    }
  }
}
