/*
 * Listens for proxy joins and leaves. On join it tells a player of an available update if the
 * player holds the updater's permission. On disconnect it has the plug-in forget the player.
 */
package com.elvonia.announcements.bungee.listeners;

import com.elvonia.announcements.bungee.AnnouncementsBungee;
import com.elvonia.announcements.bungee.util.UpdaterBungee;

import net.md_5.bungee.api.event.PlayerDisconnectEvent;
import net.md_5.bungee.api.event.PostLoginEvent;
import net.md_5.bungee.api.plugin.Listener;
import net.md_5.bungee.event.EventHandler;

/**
 * Tells a joining player with the updater's permission of a newer version, and forgets a player
 * who leaves.
 */
public class JoinListener implements Listener {

  private final AnnouncementsBungee plugin;

  public JoinListener(AnnouncementsBungee plugin) {
    this.plugin = plugin;
  }

  @EventHandler
  public void onJoin(PostLoginEvent event) {
    UpdaterBungee updater = plugin.getUpdater();
    // A null updater skips the check. The message goes only when an update is available and the
    // player holds the updater's own permission.
    if (updater != null && updater.isUpdateAvailable() && event.getPlayer().hasPermission(updater.getPermission())) {
      plugin.getPlayer(event.getPlayer()).sendMessage(plugin.getI18n().get().getString("update-available")
          .replace("%version%", updater.getLatestVersion()));
    }
  }

  @EventHandler
  public void onQuit(PlayerDisconnectEvent event) {
    // Removes the player from the plug-in when they disconnect, so the plug-in does not keep a
    // player who has left.
    plugin.removePlayer(event.getPlayer());
  }
}
