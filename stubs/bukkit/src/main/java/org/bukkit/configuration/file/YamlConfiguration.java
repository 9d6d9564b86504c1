package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;

import net.md_5.bungee.config.Configuration;
import net.md_5.bungee.config.ConfigurationProvider;

/**
 * Stand-in for Bukkit's YamlConfiguration (stubs/bukkit): a file that can't be read gives an
 * empty configuration, as in Bukkit.
 */
public class YamlConfiguration extends FileConfiguration {

  public YamlConfiguration(Configuration handle) {
    super(handle);
  }

  public static YamlConfiguration loadConfiguration(File file) {
    try {
      return new YamlConfiguration(ConfigurationProvider.getProvider(
          net.md_5.bungee.config.YamlConfiguration.class).load(file));
    } catch (IOException e) {
      return new YamlConfiguration(new Configuration());
    }
  }
}
