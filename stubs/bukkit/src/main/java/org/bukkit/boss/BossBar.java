package org.bukkit.boss;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.bukkit.entity.Player;

/**
 * Stand-in for Bukkit's BossBar (stubs/bukkit): each viewer prints when it is shown, changed or
 * hidden, as {@code bossbar shown: title [COLOR STYLE progress]}.
 */
public class BossBar {

  private final List<Player> players = new CopyOnWriteArrayList<>();
  private final BarColor color;
  private final BarStyle style;
  private String title;
  private double progress = 1.0;

  public BossBar(String title, BarColor color, BarStyle style) {
    this.title = title;
    this.color = color;
    this.style = style;
  }

  public void addPlayer(Player player) {
    players.add(player);
    player.print("bossbar shown", describe());
  }

  public void removePlayer(Player player) {
    if (players.remove(player)) {
      player.print("bossbar hidden", describe());
    }
  }

  public void removeAll() {
    players.forEach(this::removePlayer);
  }

  public void setTitle(String title) {
    this.title = title;
    players.forEach(player -> player.print("bossbar changed", describe()));
  }

  /**
   * Progress outside 0 to 1 is stored and printed here, where Bukkit throws
   * IllegalArgumentException.
   */
  public void setProgress(double progress) {
    this.progress = progress;
    players.forEach(player -> player.print("bossbar changed", describe()));
  }

  private String describe() {
    return title + " [" + color + " " + style + " " + progress + "]";
  }
}
