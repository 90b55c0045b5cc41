/*
 * One recipe ingredient: a material or a provider's custom item, with a count.
 */
package me.zensator.felvouchers.model;

public record RecipeIngredient(String material, String provider, String customItemId, int amount) {}
