package org.bukkit.event;

/**
 * Stand-in for Bukkit's Listener (stubs/bukkit).
 */
public interface Listener {
}
