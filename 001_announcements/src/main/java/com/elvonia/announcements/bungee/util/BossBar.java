/*
 * A boss bar held by the proxy itself and shown to its players by sending boss-bar packets
 * directly. Adding a player sends the full current state. Title and health changes send update
 * packets to the players already on the bar. Removing a player sends a remove packet. Every packet
 * carries the same UUID, so the client applies each one to the same bar.
 */
package com.elvonia.announcements.bungee.util;

import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import net.md_5.bungee.api.chat.BaseComponent;
import net.md_5.bungee.api.chat.TextComponent;
import net.md_5.bungee.api.connection.ProxiedPlayer;

/**
 * A boss bar kept by the proxy and sent to its players as boss-bar packets.
 */
public class BossBar {

  /**
   * The random UUID names this bar in every packet, so the client applies each update to the bar
   * it added.
   */
  private final UUID uuid = UUID.randomUUID();
  /**
   * A CopyOnWriteArrayList lets removeAllPlayers call removePlayer while iterating; forEach runs
   * over a snapshot, so there is no ConcurrentModificationException.
   */
  private final List<ProxiedPlayer> players = new CopyOnWriteArrayList<>();
  private final Color color;
  private final Style style;
  private BaseComponent[] title;
  /**
   * The bar starts full.
   */
  private float health = 1.0F;

  public BossBar(BaseComponent[] title, Color color, Style style) {
    this.title = title;
    this.color = color;
    this.style = style;
  }

  public static Builder builder() {
    return new Builder();
  }

  public void addPlayer(ProxiedPlayer player) {
    players.add(player);
    // The add packet (action 0) carries the whole current state: title, health, and color and
    // style as ordinals.
    net.md_5.bungee.protocol.packet.BossBar packet = packet(0);
    packet.setTitle(new TextComponent(title));
    packet.setHealth(health);
    // Sends the ordinal, so the order of the enum constants decides the colour number sent.
    packet.setColor(color.ordinal());
    packet.setDivision(style.ordinal());
    player.unsafe().sendPacket(packet);
  }

  public void removePlayer(ProxiedPlayer player) {
    // A packet is sent only when the player was on this bar, so removing the same player twice
    // sends one packet.
    if (players.remove(player)) {
      player.unsafe().sendPacket(packet(1));
    }
  }

  public void removeAllPlayers() {
    players.forEach(this::removePlayer);
  }

  public void setTitle(BaseComponent[] title) {
    this.title = title;
    // The update reaches only the current players; a player added later gets the stored title in
    // the add packet.
    net.md_5.bungee.protocol.packet.BossBar packet = packet(3);
    packet.setTitle(new TextComponent(title));
    players.forEach(player -> player.unsafe().sendPacket(packet));
  }

  public void setHealth(float health) {
    this.health = health;
    net.md_5.bungee.protocol.packet.BossBar packet = packet(2);
    packet.setHealth(health);
    players.forEach(player -> player.unsafe().sendPacket(packet));
  }

  /**
   * Actions: 0 add, 1 remove, 2 health, 3 title.
   */
  private net.md_5.bungee.protocol.packet.BossBar packet(int action) {
    // A new packet is made for each call, with the bar's UUID and the given action.
    return new net.md_5.bungee.protocol.packet.BossBar(uuid, action);
  }

  /**
   * In the protocol's order, which is the number sent.
   */
  public enum Color {
    /**
     * Reordering these constants changes the numbers sent and so the colours shown.
     */
    PINK, BLUE, RED, GREEN, YELLOW, PURPLE, WHITE
  }

  /**
   * In the protocol's order, which is the number sent.
   */
  public enum Style {
    SOLID, SEGMENTED_6, SEGMENTED_10, SEGMENTED_12, SEGMENTED_20
  }

  public static class Builder {

    /**
     * Defaults when a value is not set: an empty title, PINK and SOLID.
     */
    private BaseComponent[] title = new BaseComponent[0];
    private Color color = Color.PINK;
    private Style style = Style.SOLID;

    public Builder color(Color color) {
      this.color = color;
      return this;
    }

    public Builder style(Style style) {
      this.style = style;
      return this;
    }

    public Builder title(BaseComponent[] title) {
      this.title = title;
      return this;
    }

    public BossBar build() {
      return new BossBar(title, color, style);
    }
  }
}
