package org.bukkit.inventory.meta;

import java.util.ArrayList;
import java.util.List;

import net.md_5.bungee.api.chat.BaseComponent;
import net.md_5.bungee.api.chat.TextComponent;

/**
 * Stand-in for Bukkit's BookMeta (stubs/bukkit): its text is the list of its pages.
 */
public class BookMeta extends ItemMeta {

  private final List<String> pages = new ArrayList<>();

  /**
   * Author and title are dropped here, unlike Bukkit's BookMeta, which stores them.
   */
  public void setAuthor(String author) {
  }

  public void setTitle(String title) {
  }

  public Spigot spigot() {
    return new Spigot();
  }

  @Override
  public String toString() {
    return pages.toString();
  }

  public class Spigot {

    public void setPages(List<BaseComponent[]> pages) {
      BookMeta.this.pages.clear();
      pages.forEach(page -> BookMeta.this.pages.add(TextComponent.toLegacyText(page)));
    }
  }
}
