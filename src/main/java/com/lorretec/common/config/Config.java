/*
 * Loads each named configuration module once from the class-path resource
 * /config/<name>.properties and caches it, so later lookups of the same name return the same
 * ConfigModule.
 */
package com.lorretec.common.config;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

/** Packaged local configuration, one properties file a module under config/ on the class path. */
public class Config {
    private static Config instance;
    private final Map<String, ConfigModule> modules = new HashMap<String, ConfigModule>();

    public static synchronized Config getInstance() {
        if (instance == null) {
            instance = new Config();
        }
        return instance;
    }

    public synchronized ConfigModule getMoudle(String name) {
        ConfigModule module = modules.get(name);
        // A missing resource or a failed read still creates and caches a module, empty or partly
        // filled, so its items answer their defaults and the file is not read again.
        if (module == null) {
            Properties items = new Properties();
            try (InputStream in = Config.class.getResourceAsStream("/config/" + name + ".properties")) {
                if (in != null) {
                    items.load(in);
                }
            } catch (Exception e) {
                android.util.Log.e("Config", "module " + name + " not read", e);
            }
            module = new ConfigModule(items);
            modules.put(name, module);
        }
        return module;
    }
}
