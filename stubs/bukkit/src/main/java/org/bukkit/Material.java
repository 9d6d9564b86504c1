package org.bukkit;

/**
 * Stand-in for Bukkit's materials (stubs/bukkit): only those the plug-ins name.
 */
public enum Material {
  WRITTEN_BOOK
}
