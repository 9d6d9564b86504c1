/*
 * Records the backend servers that answer the test command. The result is read one second after
 * the test is sent.
 */
package com.elvonia.announcements.bungee.listeners;

import com.google.common.io.ByteStreams;
import com.elvonia.announcements.bungee.AnnouncementsBungee;
import com.elvonia.announcements.bungee.util.ServerResponce;

import net.md_5.bungee.api.connection.Server;
import net.md_5.bungee.api.event.PluginMessageEvent;
import net.md_5.bungee.api.plugin.Listener;
import net.md_5.bungee.event.EventHandler;

/**
 * Records the servers whose AECommunicate answers a test.
 */
public class PluginMessageReceiver implements Listener {

  @EventHandler
  public void onPluginMessage(PluginMessageEvent event) {
    // The checks run in order: the channel tag first, then that the sender is a backend server
    // rather than a player, then that the first UTF string equals "TestReceived".
    if (event.getTag().equals(AnnouncementsBungee.PLUGINMSG_CHANNEL_NAME)
        && event.getSender() instanceof Server server
        && ByteStreams.newDataInput(event.getData()).readUTF().equals("TestReceived")) {
      // The answer is recorded under the server's name from the proxy config.
      ServerResponce.addResponce(server.getInfo().getName(), true);
    }
  }
}
