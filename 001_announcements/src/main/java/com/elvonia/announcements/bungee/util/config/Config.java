/*
 * Holds the proxy's config.yml in the data folder and loads it as YAML, first copying the bundled
 * bungeeConfig.yml there when the file is missing. reload recreates a deleted file from the bundle
 * before reading it again.
 */
package com.elvonia.announcements.bungee.util.config;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;

import net.md_5.bungee.config.Configuration;
import net.md_5.bungee.config.ConfigurationProvider;
import net.md_5.bungee.config.YamlConfiguration;

public class Config {

  private final File file;
  private Configuration config;
  private ConfigurationProvider provider;

  public Config(File dataFolder) {
    this.file = new File(dataFolder, "config.yml");
    provider = ConfigurationProvider.getProvider(YamlConfiguration.class);
    createFile();
    try {
      config = provider.load(file);
    } catch (IOException e) {
      e.printStackTrace();
    }
  }

  private void createFile() {
    // An existing file is never overwritten, so edits survive restarts.
    if (!file.exists()) {
      if (!file.getParentFile().exists()) file.getParentFile().mkdirs();
      try (InputStream in = getClass().getClassLoader().getResourceAsStream("bungeeConfig.yml")) {
        Files.copy(in, file.getAbsoluteFile().toPath());
      } catch (IOException ex) {
      }
    }
  }

  /**
   * Returns the last loaded configuration; it stays null if the first load threw.
   */
  public Configuration get() {
    return config;
  }

  public void reload() {
    if (!file.exists()) {
      createFile();
    }
    try {
      config = provider.load(file);
    } catch (IOException e) {
      e.printStackTrace();
    }
  }
}
