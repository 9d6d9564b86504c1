package org.bukkit;

/**
 * Stand-in for Bukkit's Location (stubs/bukkit): the stand-in world has no coordinates.
 */
public class Location {
}
