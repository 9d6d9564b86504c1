/*
 * Handles plugin messages on the plugin's own channel, where a leading UTF string names the action
 * and that action then reads the fields after it in order. OpenBook reads a target player name and
 * a JSON array of pages and passes them to BookSender.open. PlaySound plays a named sound to every
 * online player, and Test replies through the connection that sent the message.
 */
package com.elvonia.announcements.communicate.listener;

import com.google.common.io.ByteArrayDataInput;
import com.google.common.io.ByteArrayDataOutput;
import com.google.common.io.ByteStreams;
import com.google.gson.Gson;
import com.elvonia.announcements.communicate.AECommunicate;
import com.elvonia.announcements.communicate.book.BookSender;
import com.cryptomorin.xseries.XSound;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.bukkit.entity.Player;
import org.bukkit.plugin.messaging.PluginMessageListener;

public class PluginMessageReceiver implements PluginMessageListener {

    private final BookSender book;
    private final AECommunicate plugin;

    public PluginMessageReceiver(BookSender book, AECommunicate main) {
        this.book = book;
        plugin = main;
    }

    @SuppressWarnings("ConstantConditions")
    @Override
    public void onPluginMessageReceived(String channel, Player player, byte[] message) {
        if (!channel.equalsIgnoreCase(AECommunicate.PLUGINMSG_CHANNEL_NAME)) {
            return;
        }
        ByteArrayDataInput in = ByteStreams.newDataInput(message);
        // Action names match case-insensitively, and each branch reads its own fields after this
        // one.
        String subChannel = in.readUTF();
        if(subChannel.equalsIgnoreCase("OpenBook")) {
            // The book goes to the player named in the message, who may not be the player whose
            // connection carried it.
            Player openTo = plugin.getServer().getPlayer(in.readUTF());
            // Pages arrive as one JSON array string, so a page keeps its commas and brackets.
            String[] pagesArray = new Gson().fromJson(in.readUTF(), String[].class);
            List<String> pages = Arrays.stream(pagesArray).collect(Collectors.toList());

            book.open(openTo, pages);
        }
        if(subChannel.equalsIgnoreCase("PlaySound")) {
            String sound = in.readUTF();
            for(Player online : plugin.getServer().getOnlinePlayers()) {
                // Each player hears the sound at their own location, at volume and pitch 1.0.
                online.playSound(online.getLocation(), XSound.matchXSound(sound).get().parseSound(), 1.0f, 1.0f);
            }
        }
        if(subChannel.equalsIgnoreCase("Test")) {
            // acknowledge the test message back to the sender
            ByteArrayDataOutput out = ByteStreams.newDataOutput();
            out.writeUTF("TestReceived");
            player.sendPluginMessage(plugin, AECommunicate.PLUGINMSG_CHANNEL_NAME, out.toByteArray());
        }
    }
}
