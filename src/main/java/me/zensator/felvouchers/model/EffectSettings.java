/*
 * The sound, particle, title and action bar a redemption or a reward plays; title timings are in
 * ticks.
 */
package me.zensator.felvouchers.model;

public record EffectSettings(String sound, float volume, float pitch, String particle, int count, double offset, String title,
                             String subtitle, int fadeInTicks, int stayTicks, int fadeOutTicks, String actionBar) {}
