package org.bukkit.plugin;

/**
 * Stand-in for Bukkit's Plugin (stubs/bukkit): XSeries' XSound names it.
 */
public interface Plugin {
}
