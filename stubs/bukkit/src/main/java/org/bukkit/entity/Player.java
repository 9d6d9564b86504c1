package org.bukkit.entity;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.md_5.bungee.api.ChatMessageType;
import net.md_5.bungee.api.chat.BaseComponent;
import net.md_5.bungee.api.chat.TextComponent;

import org.bukkit.Location;
import org.bukkit.Server;
import org.bukkit.Sound;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Stand-in for Bukkit's Player (stubs/bukkit): prints what reaches the player, one line each, as
 * {@code [name] kind: text}.
 */
public class Player {

  private final Server server;
  private final String name;
  private final boolean playedBefore;
  private final Set<String> permissions = ConcurrentHashMap.newKeySet();
  private final PlayerInventory inventory = new PlayerInventory();
  private final Location location = new Location();
  private final Spigot spigot = new Spigot();

  public Player(Server server, String name, boolean playedBefore) {
    this.server = server;
    this.name = name;
    this.playedBefore = playedBefore;
  }

  public void print(String kind, String text) {
    server.print("[" + name + "] " + kind + ": " + text.replace("\n", "\\n"));
  }

  public String getName() {
    return name;
  }

  public void addPermission(String node) {
    permissions.add(node);
  }

  /**
   * Only nodes added by addPermission count here; Bukkit also grants permissions whose default
   * allows the player, such as op-default ones for operators.
   */
  public boolean hasPermission(String node) {
    return permissions.contains(node);
  }

  public boolean hasPlayedBefore() {
    return playedBefore;
  }

  public boolean isOnline() {
    return server.getPlayer(name) == this;
  }

  public void sendMessage(String message) {
    print("chat", message);
  }

  /**
   * The fade-in, stay and fade-out times are ignored; the title is only printed.
   */
  public void sendTitle(String title, String subtitle, int fadeIn, int stay, int fadeOut) {
    print("title", title + (subtitle == null ? "" : " / " + subtitle));
  }

  public Location getLocation() {
    return location;
  }

  /**
   * The location, volume and pitch are ignored.
   */
  public void playSound(Location location, Sound sound, float volume, float pitch) {
    print("sound", sound.name());
  }

  public PlayerInventory getInventory() {
    return inventory;
  }

  public void openBook(ItemStack book) {
    print("book", book.getItemMeta().toString());
  }

  public void sendPluginMessage(JavaPlugin source, String channel, byte[] message) {
    server.getMessenger().send(this, channel, message);
  }

  public Spigot spigot() {
    return spigot;
  }

  public class Spigot {

    public void sendMessage(BaseComponent... components) {
      print("chat", TextComponent.toLegacyText(components));
    }

    public void sendMessage(ChatMessageType position, BaseComponent... components) {
      print(position == ChatMessageType.ACTION_BAR ? "actionbar" : "chat",
          TextComponent.toLegacyText(components));
    }
  }
}
