/*
 * Looks up the newest published version of the resource without blocking the proxy, then keeps it
 * for later queries. fetch schedules an async task that appends the resource id to the configured
 * update-url, reads the whole reply as trimmed UTF-8 text into latestVersion, and logs the running
 * version, plus the newer one when the two differ. isUpdateAvailable and getLatestVersion only
 * read that field, so before a fetch has succeeded they give false and null.
 */
package com.elvonia.announcements.bungee.util;

import com.elvonia.announcements.bungee.AnnouncementsBungee;
import com.elvonia.announcements.core.DupeUtil;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Asks SpigotMC's legacy update API, at the "update-url" setting, for the newest version of the
 * resource, which it answers as plain text.
 */
public class UpdaterBungee {

  private final AnnouncementsBungee plugin;
  private final int resourceId;
  private final String permission;
  /**
   * Volatile because the async task writes it while other threads read it through the getters; a
   * failed request leaves it as it was.
   */
  private volatile String latestVersion;

  public UpdaterBungee(AnnouncementsBungee plugin, int resourceId, String permission) {
    this.plugin = plugin;
    this.resourceId = resourceId;
    this.permission = permission;
  }

  public void fetch() {
    plugin.getProxy().getScheduler().runAsync(plugin, () -> {
      String url = plugin.getConfiguration().get().getString("update-url") + resourceId;
      try (InputStream in = new URL(url).openStream()) {
        latestVersion = new String(in.readAllBytes(), StandardCharsets.UTF_8).trim();
        String version = plugin.getDescription().getVersion();
        plugin.getLogger().info("Running version " + DupeUtil.getShowableVersionOf(version, latestVersion));
        if (isUpdateAvailable()) {
          plugin.getLogger().info("A newer version is out: " + latestVersion);
        }
      } catch (IOException e) {
        plugin.getLogger().warning("Could not check for updates: " + e);
      }
    });
  }

  public boolean isUpdateAvailable() {
    return latestVersion != null && !latestVersion.equalsIgnoreCase(plugin.getDescription().getVersion());
  }

  public String getLatestVersion() {
    return latestVersion;
  }

  public String getPermission() {
    return permission;
  }
}
