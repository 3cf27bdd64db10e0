/*
 * Typed reads over one module's properties; each returns the caller's default when the key is
 * absent.
 */
package com.lorretec.common.config;

import java.util.Properties;

/** One module of the packaged configuration. */
public class ConfigModule {
    private final Properties items;

    ConfigModule(Properties items) {
        this.items = items;
    }

    public String getStringItem(String key, String def) {
        return items.getProperty(key, def);
    }

    public int getIntItem(String key, int def) {
        try {
            // Spaces around the value are trimmed; a non-integer value such as "ten" gives the
            // default.
            return Integer.parseInt(items.getProperty(key, "" + def).trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    public boolean getBooleanItem(String key, boolean def) {
        String value = items.getProperty(key);
        // Only "true", in any letter case, reads as true, so "yes" gives false rather than the
        // default.
        return value == null ? def : Boolean.parseBoolean(value.trim());
    }
}
