/*
 * Wraps whoever ran a command, a player or the console, so that command replies can be sent as
 * colour-coded text or as raw JSON.
 */
package com.elvonia.announcements.bungee.player;

import com.elvonia.announcements.core.Wrapper;

import net.md_5.bungee.api.ChatColor;
import net.md_5.bungee.api.CommandSender;
import net.md_5.bungee.api.chat.TextComponent;
import net.md_5.bungee.chat.ComponentSerializer;

/**
 * Whoever runs a command, a player or the console.
 */
public class CommandExecutor extends Wrapper<CommandSender> {

  public CommandExecutor(CommandSender handle) {
    super(handle);
  }

  public void sendMessage(String message) {
    // Translates '&' colour codes before the text is turned into components.
    handle.sendMessage(TextComponent.fromLegacyText(ChatColor.translateAlternateColorCodes('&', message)));
  }

  public void sendJSONMessage(String json) {
    // The JSON is parsed as it is, with no '&' translation.
    handle.sendMessage(ComponentSerializer.parse(json));
  }
}
