package org.bukkit.inventory;

/**
 * Stand-in for Bukkit's player inventory (stubs/bukkit): the hot bar, with slot 0 held.
 */
public class PlayerInventory {

  private final ItemStack[] items = new ItemStack[9];

  public int getHeldItemSlot() {
    return 0;
  }

  public ItemStack getItem(int slot) {
    return items[slot];
  }

  public void setItem(int slot, ItemStack item) {
    items[slot] = item;
  }
}
