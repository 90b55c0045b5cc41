/*
 * Plays a voucher's configured feedback to one player: a sound, a particle burst, a title with
 * subtitle and an action-bar message. Each part is skipped when its setting is empty or NONE. Text
 * parts go through the plugin's text renderer with the given placeholders. A bad sound or particle
 * name only logs a warning, so the remaining effects still play.
 */
package me.zensator.felvouchers.voucher;

import java.time.Duration;
import java.util.Locale;
import java.util.Map;

import me.zensator.felvouchers.FelVouchersPlugin;
import me.zensator.felvouchers.model.EffectSettings;
import me.zensator.felvouchers.model.VoucherDefinition;

import net.kyori.adventure.title.Title;

import org.bukkit.Particle;
import org.bukkit.entity.Player;

public final class EffectPlayer {
    private final FelVouchersPlugin plugin;

    public EffectPlayer(FelVouchersPlugin plugin) { this.plugin = plugin; }

    public void play(Player player, VoucherDefinition voucher, EffectSettings effect, Map<String, String> placeholders) {
        if (effect == null) return;
        if (!effect.sound().equalsIgnoreCase("NONE") && !effect.sound().isBlank()) {
            try {
                // The sound is passed as a lowercased string key, and an invalid key is caught
                // below.
                player.playSound(player.getLocation(), effect.sound().toLowerCase(Locale.ROOT), effect.volume(), effect.pitch());
            } catch (RuntimeException exception) {
                plugin.getLogger().warning("Invalid sound '" + effect.sound() + "' for " + voucher.id());
            }
        }
        if (!effect.particle().equalsIgnoreCase("NONE") && effect.count() > 0) {
            try {
                Particle particle = Particle.valueOf(effect.particle().toUpperCase(Locale.ROOT));
                // Particles appear one block above the player's feet, spread by the same offset on
                // every axis, with an extra value of 0.
                player.spawnParticle(particle, player.getLocation().add(0, 1, 0), effect.count(),
                        effect.offset(), effect.offset(), effect.offset(), 0.0);
            } catch (IllegalArgumentException exception) {
                plugin.getLogger().warning("Invalid particle '" + effect.particle() + "' for " + voucher.id());
            }
        }
        if (!effect.title().isBlank() || !effect.subtitle().isBlank()) {
            // Ticks are converted at 50 ms each, so a 10-tick fade lasts 500 ms and a 70-tick stay
            // lasts 3500 ms.
            Title.Times times = Title.Times.times(Duration.ofMillis(effect.fadeInTicks() * 50L),
                    Duration.ofMillis(effect.stayTicks() * 50L), Duration.ofMillis(effect.fadeOutTicks() * 50L));
            player.showTitle(Title.title(plugin.text().component(player, effect.title(), placeholders),
                    plugin.text().component(player, effect.subtitle(), placeholders), times));
        }
        if (!effect.actionBar().isBlank()) {
            player.sendActionBar(plugin.text().component(player, effect.actionBar(), placeholders));
        }
    }
}
