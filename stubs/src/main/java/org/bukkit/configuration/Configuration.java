// Stand-in for the Paper server API: a root configuration section with defaults.
package org.bukkit.configuration;

public interface Configuration extends ConfigurationSection {
    Configuration getDefaults();
    void setDefaults(Configuration defaults);
}
