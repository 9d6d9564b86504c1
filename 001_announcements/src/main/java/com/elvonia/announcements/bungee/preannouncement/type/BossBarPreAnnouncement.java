/*
 * Shows a boss bar pre-announcement to one player, gated by an optional permission. Color and
 * style are read for both modes. A static bar is built here, added to the player and removed later
 * by a scheduled proxy task. An animated bar is handed to the animation handler.
 */
package com.elvonia.announcements.bungee.preannouncement.type;

import com.elvonia.announcements.bungee.AnnouncementsBungee;
import com.elvonia.announcements.bungee.animation.AnimationHandler;
import com.elvonia.announcements.bungee.player.Player;
import com.elvonia.announcements.bungee.preannouncement.BungeePreAnnouncement;
import com.elvonia.announcements.bungee.util.BossBar;
import com.elvonia.announcements.core.preannouncement.PreannouncementType;

import java.util.List;
import java.util.concurrent.TimeUnit;

import net.md_5.bungee.api.chat.TextComponent;

public class BossBarPreAnnouncement extends BungeePreAnnouncement {

  /**
   * Colors the static title and owns the scheduled removal task.
   */
  private final AnnouncementsBungee plugin;
  private final AnimationHandler animationHandler;

  public BossBarPreAnnouncement(
      String accessKey,
      String permission,
      AnnouncementsBungee plugin,
      AnimationHandler animationHandler) {
    super(accessKey, PreannouncementType.BOSSBAR, permission);
    this.plugin = plugin;
    this.animationHandler = animationHandler;
  }

  @Override
  public void send(Player player) {
    if (getPermission().isPresent()) {
      if (!player.hasPermission(getPermission().get())) {
        return;
      }
    }
    BossBar.Color color = (BossBar.Color) getContents().get("color");
    BossBar.Style style = (BossBar.Style) getContents().get("style");
    // Static mode needs "title" and "stayTime" in contents. Animated mode needs "titles",
    // "refreshTime" and a "health" list, which may be empty.
    if (!isAnimated()) {
      String title = (String) getContents().get("title");
      int stayTime = (Integer) getContents().get("stayTime");
      BossBar bossBar =
          BossBar.builder()
              .color(color)
              .style(style)
              .title(TextComponent.fromLegacyText(plugin.color(title)))
              .build();
      // The player is added before the removal is scheduled; with stayTime 60 the bar is removed
      // after 3000 ms.
      player.addToBossBar(bossBar);
      // stayTime is in ticks; one tick is 50 ms
      plugin
          .getProxy()
          .getScheduler()
          .schedule(
              plugin, () -> bossBar.removePlayer(player.getBase()), stayTime * 50, TimeUnit.MILLISECONDS);
    } else {
      List<String> titles = (List<String>) getContents().get("titles");
      int refreshTime = (Integer) getContents().get("refreshTime");
      List<Float> health = (List<Float>) getContents().get("health");
      // An empty health list selects the handler variant without health values.
      if (!health.isEmpty()) {
        animationHandler.bossBar(player, titles, health, refreshTime, color, style);
      } else {
        animationHandler.bossBar(player, titles, refreshTime, color, style);
      }
    }
  }
}
