/*
 * A voucher's crafting recipe: a shaped grid with ingredients keyed by character, or a shapeless
 * list, plus the result count.
 */
package me.zensator.felvouchers.model;

import java.util.List;
import java.util.Map;

public record RecipeSettings(boolean enabled, String type, List<String> shape, Map<Character, RecipeIngredient> shapedIngredients,
                             List<RecipeIngredient> shapelessIngredients, int resultAmount, boolean discover) {}
