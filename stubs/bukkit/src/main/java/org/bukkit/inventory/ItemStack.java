package org.bukkit.inventory;

import org.bukkit.Material;
import org.bukkit.inventory.meta.BookMeta;
import org.bukkit.inventory.meta.ItemMeta;

/**
 * Stand-in for Bukkit's ItemStack (stubs/bukkit): the only item made is a written book.
 */
public class ItemStack {

  private ItemMeta meta = new BookMeta();

  public ItemStack(Material type, int amount) {
  }

  public ItemMeta getItemMeta() {
    return meta;
  }

  public void setItemMeta(ItemMeta meta) {
    this.meta = meta;
  }
}
