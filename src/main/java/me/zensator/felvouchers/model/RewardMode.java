package me.zensator.felvouchers.model;

import java.util.Locale;

public enum RewardMode {
    ALL, INDEPENDENT_CHANCE, WEIGHTED;

    /**
     * ConfigManager checks the name before calling this, so an unknown name is not expected.
     */
    public static RewardMode parse(String value) { return valueOf(value.toUpperCase(Locale.ROOT)); }
}
