package com.elvonia.announcements.bukkit.util.book;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

/**
 * Reflection on the server's own classes, whose package names the Minecraft version.
 */
public class NMSManager {

  public static boolean is1_13() {
    return Bukkit.getBukkitVersion().startsWith("1.13");
  }

  /**
   * The version is the fourth part of the server's package, e.g. v1_13_R2.
   */
  public static Class<?> getNMSClass(String name) throws ClassNotFoundException {
    String version = Bukkit.getServer().getClass().getPackage().getName().split("\\.")[3];
    return Class.forName("net.minecraft.server." + version + "." + name);
  }

  public static Object getPlayerConnection(Player player) throws ReflectiveOperationException {
    Object handle = player.getClass().getMethod("getHandle").invoke(player);
    return handle.getClass().getField("playerConnection").get(handle);
  }
}
