/*
 * Displays a pre-announcement as a title screen, either once with a fixed title and optional
 * subtitle or as an animated sequence run by the AnimationHandler. The single-player send checks
 * the permission and fills in placeholders. The group send either delegates to it player by player
 * or, when animated, filters the audience into one list for the handler.
 */
package com.elvonia.announcements.bukkit.preannouncement.type;

import com.elvonia.announcements.bukkit.AnnouncementsBukkit;
import com.elvonia.announcements.bukkit.animation.AnimationHandler;
import com.elvonia.announcements.bukkit.preannouncement.BukkitPreAnnouncement;
import com.elvonia.announcements.core.preannouncement.PreannouncementType;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.entity.Player;

public class TitlePreAnnouncement extends BukkitPreAnnouncement {

  private final AnimationHandler animationHandler;

  public TitlePreAnnouncement(
      String accessKey, String permission, AnimationHandler animationHandler) {
    super(accessKey, PreannouncementType.TITLE, permission);
    this.animationHandler = animationHandler;
  }

  @Override
  public void send(Player player) {
    if (getPermission().isPresent() && !player.hasPermission(getPermission().get())) {
      return;
    }
    if (!isAnimated()) {
      String title = getContents().get("title");
      String subTitle = getContents().get("subTitle");
      // Fade-in, stay and fade-out are fixed at 10, 70 and 20 ticks, which makes 100 ticks in all,
      // or five seconds at 20 ticks per second. A null subtitle is passed on as null rather than
      // run through placeholders.
      player.sendTitle(
          AnnouncementsBukkit.PLACEHOLDERS.apply(title, player),
          subTitle != null ? AnnouncementsBukkit.PLACEHOLDERS.apply(subTitle, player) : null,
          10,
          70,
          20);
    } else {
      List<String> titles = getContents().get("titles");
      int refreshTime = getContents().get("refreshTime");
      List<String> subTitles = getContents().get("subTitles");
      // An empty subTitles list selects the title-only animation; otherwise titles and subtitles
      // are animated together through fullTitle.
      if (!subTitles.isEmpty()) {
        animationHandler.fullTitle(player, titles, subTitles, refreshTime);
      } else {
        animationHandler.title(player, titles, refreshTime);
      }
    }
  }

  @Override
  public void send(Iterable<? extends Player> players) {
    if (!isAnimated()) {
      for (Player player : players) {
        send(player);
      }
    } else {
      // The permitted players are collected first so that the handler animates the whole audience
      // in one call; without a permission, every player is included.
      List<Player> toPass = new ArrayList<>();
      if (getPermission().isPresent()) {
        for (Player player : players) {
          if (!player.hasPermission(getPermission().get())) {
            continue;
          }
          toPass.add(player);
        }
      } else {
        for (Player player : players) {
          toPass.add(player);
        }
      }
      List<String> titles = getContents().get("titles");
      int refreshTime = getContents().get("refreshTime");
      List<String> subTitles = getContents().get("subTitles");
      if (!subTitles.isEmpty()) {
        animationHandler.fullTitle(toPass, titles, subTitles, refreshTime);
      } else {
        animationHandler.title(toPass, titles, refreshTime);
      }
    }
  }
}
