/*
 * Loads config.yml from the plug-in's data folder, first copying the bundled file there when none
 * exists, and hands out the parsed configuration.
 */
package com.elvonia.announcements.bukkit.util.config;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;

import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;

public class Config {

  private final FileConfiguration config;

  /**
   * Copies the bundled config.yml only when the file is missing, so edits are never overwritten.
   */
  public Config(File dataFolder) {
    File file = new File(dataFolder, "config.yml");
    if (!file.exists()) {
      // Creates the data folder so that the copy has a parent directory to write into.
      file.getParentFile().mkdirs();
      try (InputStream in = getClass().getClassLoader().getResourceAsStream("config.yml")) {
        Files.copy(in, file.toPath());
      } catch (IOException ignored) {
      }
    }
    // The file is parsed only once, here, so later edits to it are not seen by this instance.
    this.config = YamlConfiguration.loadConfiguration(file);
  }

  public FileConfiguration get() {
    return config;
  }
}
