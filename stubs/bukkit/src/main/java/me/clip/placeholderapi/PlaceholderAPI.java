package me.clip.placeholderapi;

import org.bukkit.entity.Player;

/**
 * Stand-in for the PlaceholderAPI plug-in (stubs/bukkit): fills in %player_name% only.
 */
public class PlaceholderAPI {

  public static String setPlaceholders(Player player, String text) {
    return text.replace("%player_name%", player.getName());
  }
}
