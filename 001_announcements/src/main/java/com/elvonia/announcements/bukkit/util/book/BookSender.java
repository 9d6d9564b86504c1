/*
 * Builds a written book from page strings and shows it to a player without giving it to them. Each
 * page first gets the AnnouncementsBukkit.PLACEHOLDERS pass, then is read either as a JSON chat
 * component or as legacy text, with %nl% and %player% replaced in both cases. When
 * NMSManager.is1_13() is true the book is opened by a custom payload packet built through
 * reflection; otherwise Player.openBook does it.
 */
package com.elvonia.announcements.bukkit.util.book;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.elvonia.announcements.bukkit.AnnouncementsBukkit;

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

  /**
   * One Gson instance, reused for every page of every call.
   */
  private final Gson gson;

  public BookSender() {
    this.gson = new Gson();
  }

  /**
   * Reflection failures are printed and swallowed, but an IllegalArgumentException from a
   * malformed JSON page is not caught here and leaves open to the caller.
   */
  public void open(Player player, List<String> pages) {
    try {
      ItemStack book = new ItemStack(Material.WRITTEN_BOOK, 1);
      BookMeta meta = (BookMeta) book.getItemMeta();
      meta.spigot().setPages(
          pages.stream().map(page -> AnnouncementsBukkit.PLACEHOLDERS.apply(page, player))
              .map(page -> {
                // Only a page that both begins with { and ends with } is taken as JSON; anything
                // else, even JSON-like text with a leading space, goes the legacy route below.
                if (page.startsWith("{") && page.endsWith("}")) {
                  JsonElement element = gson.fromJson(page, JsonElement.class);
                  if (!element.isJsonObject()) {
                    throw new IllegalArgumentException("Invalid JSON for book page.");
                  }
                  JsonObject object = element.getAsJsonObject();
                  if (!object.has("text")) {
                    throw new IllegalArgumentException("Invalid JSON for book page.");
                  }
                  // Replacements touch only the top-level text value; other properties of the
                  // object keep %nl% and %player% as written.
                  String text = object.get("text").getAsString().replace("%nl%", "\n")
                      .replace("%player%", player.getName());
                  object.remove("text");
                  object.addProperty("text", text);
                  return ComponentSerializer.parse(object.toString());
                }
                // Example: for a player named Steve, "Hi %player%%nl%bye" becomes "Hi Steve", a
                // line break, then "bye".
                return TextComponent
                    .fromLegacyText(page.replace("%nl%", "\n").replace("%player%", player.getName()));
              }).collect(Collectors.toList()));
      meta.setAuthor("Server");
      meta.setTitle("Blank");
      book.setItemMeta(meta);
      if (NMSManager.is1_13()) {
        // The client opens the book in the held slot. The book sits there only while the packet is
        // sent, and the old item goes back afterwards, also when sending fails.
        int slot = player.getInventory().getHeldItemSlot();
        ItemStack old = player.getInventory().getItem(slot);
        player.getInventory().setItem(slot, book);
        try {
          // The payload is a single byte written at index 0, with the writer index moved past it
          // so the serializer sees one readable byte.
          ByteBuf byteBuf = Unpooled.buffer(256);
          byteBuf.setByte(0, 0);
          byteBuf.writerIndex(1);
          Class<?> packetDataSerializer = NMSManager.getNMSClass("PacketDataSerializer");
          Class<?> customPayload = NMSManager.getNMSClass("PacketPlayOutCustomPayload");
          Class<?> minecraftKeyClass = NMSManager.getNMSClass("MinecraftKey");
          Constructor packetConstructor = customPayload
              .getDeclaredConstructor(minecraftKeyClass, packetDataSerializer);
          packetConstructor.setAccessible(true);
          Constructor dataSerConstructor = packetDataSerializer
              .getDeclaredConstructor(ByteBuf.class);
          dataSerConstructor.setAccessible(true);
          Constructor keyConstructor = minecraftKeyClass
              .getDeclaredConstructor(String.class);
          keyConstructor.setAccessible(true);
          Object packet = packetConstructor
              .newInstance(keyConstructor.newInstance("minecraft:book_open"),
                  dataSerConstructor.newInstance(byteBuf));
          // The connection object's own class is searched with getDeclaredMethod, so sendPacket
          // must be declared on that class itself, not inherited.
          Method sendPacket = NMSManager.getPlayerConnection(player).getClass()
              .getDeclaredMethod("sendPacket", NMSManager.getNMSClass("Packet"));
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
