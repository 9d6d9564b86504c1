package com.elvonia.announcements.bungee.player;

import com.google.common.io.ByteArrayDataOutput;
import com.google.common.io.ByteStreams;
import com.google.gson.Gson;
import com.elvonia.announcements.bungee.AnnouncementsBungee;
import com.elvonia.announcements.bungee.util.BossBar;
import com.elvonia.announcements.core.Wrapper;

import java.util.List;
import java.util.concurrent.TimeUnit;

import net.md_5.bungee.api.ChatMessageType;
import net.md_5.bungee.api.chat.TextComponent;
import net.md_5.bungee.api.connection.ProxiedPlayer;
import net.md_5.bungee.api.connection.Server;
import net.md_5.bungee.chat.ComponentSerializer;

/**
 * A proxied player as the announcements reach it; text takes '&' colour codes.
 */
public class Player extends Wrapper<ProxiedPlayer> {

  private final AnnouncementsBungee plugin;

  public Player(ProxiedPlayer handle, AnnouncementsBungee plugin) {
    super(handle);
    this.plugin = plugin;
  }

  public boolean hasPermission(String permission) {
    return handle.hasPermission(permission);
  }

  public void sendMessage(String message) {
    handle.sendMessage(TextComponent.fromLegacyText(plugin.color(message)));
  }

  public void sendJSONMessage(String json) {
    handle.sendMessage(ComponentSerializer.parse(json));
  }

  public void sendTitle(String title) {
    sendTitle(title, "");
  }

  /**
   * Fades in for 10 ticks, stays 70 and fades out in 20.
   */
  public void sendTitle(String title, String subTitle) {
    plugin.getProxy().createTitle()
        .title(TextComponent.fromLegacyText(plugin.color(title)))
        .subTitle(TextComponent.fromLegacyText(plugin.color(subTitle)))
        .fadeIn(10).stay(70).fadeOut(20)
        .send(handle);
  }

  public void sendActionbar(String message) {
    handle.sendMessage(ChatMessageType.ACTION_BAR, TextComponent.fromLegacyText(plugin.color(message)));
  }

  /**
   * Sends the message at once and again every second after, so that it stays that many seconds.
   */
  public void sendActionbar(String message, int seconds) {
    sendActionbar(message);
    for (int second = 1; second < seconds; second++) {
      plugin.getProxy().getScheduler().schedule(plugin, () -> sendActionbar(message), second, TimeUnit.SECONDS);
    }
  }

  public void addToBossBar(BossBar bossBar) {
    bossBar.addPlayer(handle);
  }

  public Server getServer() {
    return handle.getServer();
  }

  /**
   * AECommunicate on the player's server plays the sound.
   */
  public void playSound(String sound) {
    sendData(getServer(), "PlaySound", sound);
  }

  /**
   * AECommunicate on that server opens the book; the pages go as one JSON array.
   */
  public void openBook(List<String> pages, Server server) {
    sendData(server, "OpenBook", handle.getName(), new Gson().toJson(pages));
  }

  private void sendData(Server server, String... fields) {
    ByteArrayDataOutput out = ByteStreams.newDataOutput();
    for (String field : fields) {
      out.writeUTF(field);
    }
    server.sendData(AnnouncementsBungee.PLUGINMSG_CHANNEL_NAME, out.toByteArray());
  }
}
