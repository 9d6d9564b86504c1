package org.bukkit;

/**
 * Stand-in for Bukkit's sounds (stubs/bukkit): a handful of names, read by XSeries' XSound.
 */
public enum Sound {
  BLOCK_NOTE_BLOCK_BELL,
  BLOCK_NOTE_BLOCK_PLING,
  ENTITY_EXPERIENCE_ORB_PICKUP,
  ENTITY_PLAYER_LEVELUP,
  UI_BUTTON_CLICK
}
