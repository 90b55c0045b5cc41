/* Stand-in for the server's inventories: a player's 36 storage slots (slot 0 is the main hand) or a menu. */
package standin;

import java.util.Arrays;
import java.util.HashMap;

import net.kyori.adventure.text.Component;

import org.bukkit.Material;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;

public final class StandInInventory implements PlayerInventory {
    private final ItemStack[] slots;
    private final InventoryHolder holder;
    final Component title;

    StandInInventory(int size, InventoryHolder holder, Component title) {
        this.slots = new ItemStack[size];
        this.holder = holder;
        this.title = title;
    }

    @Override public int getSize() { return slots.length; }
    @Override public InventoryHolder getHolder() { return holder; }
    @Override public ItemStack getItem(int index) { return slots[index]; }
    @Override public void setItem(int index, ItemStack item) { slots[index] = item == null || item.getType().isAir() ? null : item; }
    @Override public ItemStack[] getStorageContents() { return Arrays.copyOf(slots, Math.min(36, slots.length)); }

    /**
     * The held item itself, so changing its amount changes the slot; air when the hand is empty.
     */
    @Override public ItemStack getItemInMainHand() { return slots[0] == null ? new ItemStack(Material.AIR, 0) : slots[0]; }
    @Override public void setItemInMainHand(ItemStack item) { setItem(0, item); }

    /**
     * As in Bukkit: similar partial stacks fill first, then empty slots; what does not fit is
     * returned by argument index.
     */
    @Override
    public HashMap<Integer, ItemStack> addItem(ItemStack... items) {
        HashMap<Integer, ItemStack> leftover = new HashMap<>();
        int storage = Math.min(36, slots.length);
        for (int index = 0; index < items.length; index++) {
            ItemStack item = items[index];
            int amount = item.getAmount();
            int max = item.getMaxStackSize();
            for (int slot = 0; slot < storage && amount > 0; slot++) {
                ItemStack present = slots[slot];
                if (present == null || !present.isSimilar(item) || present.getAmount() >= max) continue;
                int moved = Math.min(amount, max - present.getAmount());
                present.setAmount(present.getAmount() + moved);
                amount -= moved;
            }
            for (int slot = 0; slot < storage && amount > 0; slot++) {
                if (slots[slot] != null) continue;
                ItemStack stack = item.clone();
                stack.setAmount(Math.min(amount, max));
                slots[slot] = stack;
                amount -= stack.getAmount();
            }
            if (amount > 0) {
                ItemStack rest = item.clone();
                rest.setAmount(amount);
                leftover.put(index, rest);
            }
        }
        return leftover;
    }
}
