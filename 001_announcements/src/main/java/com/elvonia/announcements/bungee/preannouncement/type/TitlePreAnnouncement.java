/*
 * Shows a title pre-announcement to one player unless a set permission is missing. Static mode
 * sends the "title" and "subTitle" entries once. Animated mode passes the "titles" frames and
 * "refreshTime" to the animation handler.
 */
package com.elvonia.announcements.bungee.preannouncement.type;

import com.elvonia.announcements.bungee.animation.AnimationHandler;
import com.elvonia.announcements.bungee.player.Player;
import com.elvonia.announcements.bungee.preannouncement.BungeePreAnnouncement;
import com.elvonia.announcements.core.preannouncement.PreannouncementType;

import java.util.List;

public class TitlePreAnnouncement extends BungeePreAnnouncement {

  private final AnimationHandler animationHandler;

  public TitlePreAnnouncement(
      String accessKey, String permission, AnimationHandler animationHandler) {
    super(accessKey, PreannouncementType.TITLE, permission);
    this.animationHandler = animationHandler;
  }

  @Override
  public void send(Player player) {
    if (getPermission().isPresent()) {
      if (!player.hasPermission(getPermission().get())) {
        return;
      }
    }
    if (!isAnimated()) {
      String title = (String) getContents().get("title");
      String subTitle = (String) getContents().get("subTitle");
      // No color translation or timing values are applied to the static title in this class.
      player.sendTitle(title, subTitle);
    } else {
      List<String> titles = (List<String>) getContents().get("titles");
      int refreshTime = (Integer) getContents().get("refreshTime");
      List<String> subTitles = (List<String>) getContents().get("subTitles");
      // An empty "subTitles" list picks the title-only animation. Otherwise titles and subtitles
      // go together to the full-title animation, with the same refresh time.
      if (!subTitles.isEmpty()) {
        animationHandler.fullTitle(player, titles, subTitles, refreshTime);
      } else {
        animationHandler.title(player, titles, refreshTime);
      }
    }
  }
}
