package org.bukkit.plugin.messaging;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Stand-in for Bukkit's Messenger (stubs/bukkit): plugin channels in and out. What a player sends
 * goes to {@link #toProxy}, which the stand-in proxy points at itself; alone, the server prints it.
 */
public class Messenger {

  public interface Sink {

    void send(Player player, String channel, byte[] message);
  }

  private final Map<String, List<PluginMessageListener>> incoming = new ConcurrentHashMap<>();
  private final Set<String> outgoing = ConcurrentHashMap.newKeySet();
  public Sink toProxy = (player, channel, message) ->
      player.print("plugin message", channel + " (" + message.length + " bytes)");

  /**
   * Any channel name is accepted here; Bukkit rejects over-long, malformed or reserved channel
   * names.
   */
  public void registerOutgoingPluginChannel(JavaPlugin plugin, String channel) {
    outgoing.add(channel);
  }

  public void registerIncomingPluginChannel(JavaPlugin plugin, String channel,
      PluginMessageListener listener) {
    incoming.computeIfAbsent(channel, key -> new CopyOnWriteArrayList<>()).add(listener);
  }

  public void dispatchIncomingMessage(Player source, String channel, byte[] message) {
    for (PluginMessageListener listener : incoming.getOrDefault(channel, List.of())) {
      listener.onPluginMessageReceived(channel, source, message);
    }
  }

  public void send(Player player, String channel, byte[] message) {
    // Bukkit throws ChannelNotRegisteredException for an unregistered channel, not
    // IllegalArgumentException.
    if (!outgoing.contains(channel)) {
      throw new IllegalArgumentException("Plugin not registered to send on " + channel);
    }
    toProxy.send(player, channel, message);
  }
}
