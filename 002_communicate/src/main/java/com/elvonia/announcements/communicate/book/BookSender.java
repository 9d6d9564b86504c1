/*
 * Builds a written book for one player from a list of page strings and opens it on their screen.
 * Each page first gets placeholders filled by the plugin and then becomes chat components: it is
 * parsed as JSON when it is wrapped in braces, and as legacy text otherwise. The book is then
 * shown in one of two ways, chosen by NMSManager.is1_13(). One way sends a book_open custom
 * payload packet assembled through reflection on NMSManager classes, and the other calls
 * Player.openBook.
 */
package com.elvonia.announcements.communicate.book;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.elvonia.announcements.communicate.AECommunicate;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.List;
import java.util.stream.Collectors;

import net.md_5.bungee.api.chat.TextComponent;
import net.md_5.bungee.chat.ComponentSerializer;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.BookMeta;

public class BookSender {

    private final AECommunicate plugin;
    private final Gson gson;

    public BookSender(AECommunicate main) {
        plugin = main;
        gson = new Gson();
    }

    public void open(Player player, List<String> pages) {
        try {
            ItemStack book = new ItemStack(Material.WRITTEN_BOOK, 1);
            BookMeta meta = (BookMeta) book.getItemMeta();
            // Placeholders are filled before the brace check, so a placeholder that expands to
            // braces decides which parser the page goes to.
            meta.spigot().setPages(pages.stream().map(s -> plugin.setPlaceholders(player, s)).map(page -> {
                // A page is JSON only if its first and last characters are both braces:
                // {"text":"Hi"} is parsed as JSON, while Hi {name} is legacy text.
                if(page.startsWith("{") && page.endsWith("}")) {
                    JsonElement element = gson.fromJson(page, JsonElement.class);
                    if(!element.isJsonObject()) {
                        throw new IllegalArgumentException("Invalid JSON for book page.");
                    }
                    JsonObject object = element.getAsJsonObject();
                    if(!object.has("text")) {
                        throw new IllegalArgumentException("Invalid JSON for book page.");
                    }
                    // Only the top-level text value gets the %nl% and %player% swaps; for player
                    // Steve, Hello %player%%nl% becomes Hello Steve followed by a newline.
                    String text = object.get("text").getAsString().replace("%nl%", "\n").replace("%player%", player.getName());
                    object.remove("text");
                    object.addProperty("text", text);

                    // The rewritten object is serialized back and parsed, so its other keys such
                    // as color stay as given.
                    return ComponentSerializer.parse(object.toString());
                }
                else {
                    return TextComponent.fromLegacyText(page.replace("%nl%", "\n").replace("%player%", player.getName()));
                }
            }).collect(Collectors.toList()));
            meta.setAuthor("Server");
            meta.setTitle("Blank");
            book.setItemMeta(meta);

            // On this branch the book goes briefly into the held slot, because the book_open
            // payload opens the book held in hand. The old item is put back once the packet is
            // sent, or when sending it fails.
            if(NMSManager.is1_13()) {
                int slot = player.getInventory().getHeldItemSlot();
                ItemStack old = player.getInventory().getItem(slot);
                player.getInventory().setItem(slot, book);

                try {
                    ByteBuf byteBuf = Unpooled.buffer(256);
                    // setByte does not move the writer index, so writerIndex(1) is what makes this
                    // single zero byte the readable payload.
                    byteBuf.setByte(0, 0);
                    byteBuf.writerIndex(1);

                    Class<?> packetDataSerializer = NMSManager.getNMSClass("PacketDataSerializer");
                    Class<?> customPayload = NMSManager.getNMSClass("PacketPlayOutCustomPayload");
                    Class<?> minecraftKeyClass = NMSManager.getNMSClass("MinecraftKey");

                    Constructor packetConstructor = customPayload.getDeclaredConstructor(minecraftKeyClass, packetDataSerializer);
                    // setAccessible lets these constructors be used even when they are not public.
                    packetConstructor.setAccessible(true);
                    Constructor dataSerConstructor = packetDataSerializer.getDeclaredConstructor(ByteBuf.class);
                    dataSerConstructor.setAccessible(true);
                    Constructor keyConstructor = minecraftKeyClass.getDeclaredConstructor(String.class);
                    keyConstructor.setAccessible(true);

                    Object packet = packetConstructor.newInstance(keyConstructor.newInstance("minecraft:book_open"), dataSerConstructor.newInstance(byteBuf));

                    // getDeclaredMethod looks only at methods declared on the connection's own
                    // runtime class, taking Packet as the parameter type.
                    Method sendPacket = NMSManager.getPlayerConnection(player).getClass().getDeclaredMethod("sendPacket", NMSManager.getNMSClass("Packet"));
                    sendPacket.setAccessible(true);

                    sendPacket.invoke(NMSManager.getPlayerConnection(player), packet);
                } finally {
                    player.getInventory().setItem(slot, old);
                }
            } else {
                player.openBook(book);
            }
        } catch (ReflectiveOperationException e) {
            e.printStackTrace();
        }
    }
}
