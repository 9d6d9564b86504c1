/*
 * Cycles a list of messages on one player's action bar, one every 40 ticks (two seconds), until
 * the player goes offline. The constructor schedules the instance itself, so constructing it is
 * enough to start it.
 */
package com.elvonia.announcements.bukkit.animation;

import com.elvonia.announcements.bukkit.AnnouncementsBukkit;

import java.util.List;

import net.md_5.bungee.api.ChatMessageType;
import net.md_5.bungee.api.chat.TextComponent;

import org.bukkit.entity.Player;

/**
 * Keeps the messages on the player's action bar, the next every two seconds, while the player is
 * online.
 */
public class StayingActionbar implements Runnable {

  private final AnnouncementsBukkit plugin;
  private final Player player;
  private final List<String> messages;
  /**
   * The task id is kept so that run can cancel its own task once the player has left.
   */
  private final int task;
  private int next;

  public StayingActionbar(AnnouncementsBukkit plugin, Player player, List<String> messages) {
    this.plugin = plugin;
    this.player = player;
    this.messages = messages;
    this.task = plugin.getServer().getScheduler().scheduleSyncRepeatingTask(plugin, this, 0, 40);
  }

  @Override
  public void run() {
    if (!player.isOnline()) {
      plugin.getServer().getScheduler().cancelTask(task);
      return;
    }
    player.spigot().sendMessage(ChatMessageType.ACTION_BAR,
        TextComponent.fromLegacyText(AnnouncementsBukkit.PLACEHOLDERS.apply(messages.get(next), player)));
    // Wraps round. With three messages, next goes 0, 1, 2, 0 and so on.
    next = (next + 1) % messages.size();
  }
}
