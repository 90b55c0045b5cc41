/* Stand-in for the Paper API's org.bukkit.Particle: only the particles the README and tests use. */
package org.bukkit;

public enum Particle {
    HAPPY_VILLAGER
}
