/*
 * Unlike Bukkit's abstract FileConfiguration, this one can be built directly and has no save or
 * load.
 */
package org.bukkit.configuration.file;

import net.md_5.bungee.config.Configuration;

import org.bukkit.configuration.ConfigurationSection;

/**
 * Stand-in for Bukkit's FileConfiguration (stubs/bukkit).
 */
public class FileConfiguration extends ConfigurationSection {

  public FileConfiguration(Configuration handle) {
    super(handle);
  }
}
