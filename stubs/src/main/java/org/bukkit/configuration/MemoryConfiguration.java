// Stand-in for the Paper server API: a configuration held in memory.
package org.bukkit.configuration;

public class MemoryConfiguration extends MemorySection implements Configuration {
    private Configuration defaults;

    @Override
    public Configuration getDefaults() {
        return defaults;
    }

    @Override
    public void setDefaults(Configuration defaults) {
        // Null is accepted here; Bukkit throws.
        this.defaults = defaults;
    }
}
