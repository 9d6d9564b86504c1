package com.elvonia.announcements.communicate;

import com.elvonia.announcements.communicate.book.BookSender;
import com.elvonia.announcements.communicate.listener.PluginMessageReceiver;

import me.clip.placeholderapi.PlaceholderAPI;

import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Server-side partner of the proxy plug-in: opens books, plays sounds and answers tests that the
 * proxy asks for on the plugin channel.
 */
public class AECommunicate extends JavaPlugin {

    public static final String PLUGINMSG_CHANNEL_NAME = "announcementseverywhere:plugin";

    private boolean placeholderAPI;

    @Override
    public void onEnable() {
        placeholderAPI = getServer().getPluginManager().isPluginEnabled("PlaceholderAPI");
        getServer().getMessenger().registerOutgoingPluginChannel(this, PLUGINMSG_CHANNEL_NAME);
        getServer().getMessenger().registerIncomingPluginChannel(this, PLUGINMSG_CHANNEL_NAME,
                new PluginMessageReceiver(new BookSender(this), this));
    }

    /**
     * PlaceholderAPI's placeholders when that plug-in is on the server, else the text as it is.
     */
    public String setPlaceholders(Player player, String text) {
        return placeholderAPI ? PlaceholderAPI.setPlaceholders(player, text) : text;
    }
}
