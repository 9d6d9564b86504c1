package org.bukkit.boss;

/**
 * Stand-in for Bukkit's boss-bar colours (stubs/bukkit).
 */
public enum BarColor {
  PINK,
  BLUE,
  RED,
  GREEN,
  YELLOW,
  PURPLE,
  WHITE
}
