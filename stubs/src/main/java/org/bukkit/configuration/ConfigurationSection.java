// Stand-in for the Paper server API: a section of a configuration, addressed by dotted paths.
package org.bukkit.configuration;

import java.util.List;
import java.util.Map;
import java.util.Set;

/** Getters read this section's value at a path, else the defaults' value at the same full path. */
public interface ConfigurationSection {
    /** Own keys; with {@code deep}, the dotted paths of every nested key too. */
    Set<String> getKeys(boolean deep);
    boolean contains(String path);
    boolean isConfigurationSection(String path);
    ConfigurationSection getConfigurationSection(String path);
    /** The defaults' section at this section's path, or null. */
    ConfigurationSection getDefaultSection();
    Object get(String path);
    Object get(String path, Object def);
    String getString(String path);
    String getString(String path, String def);
    boolean getBoolean(String path);
    boolean getBoolean(String path, boolean def);
    int getInt(String path);
    int getInt(String path, int def);
    long getLong(String path);
    long getLong(String path, long def);
    /** Scalars of the list at the path as strings; empty when there is no list. */
    List<String> getStringList(String path);
    /** The maps of the list at the path; empty when there is no list. */
    List<Map<?, ?>> getMapList(String path);
    /** Sets a value (a Map becomes a section); null removes it. */
    void set(String path, Object value);
}
