package org.bukkit.inventory.meta;

/**
 * Stand-in for Bukkit's ItemMeta (stubs/bukkit).
 */
public class ItemMeta {
}
