package org.bukkit.plugin.java;

import java.io.File;
import java.util.logging.Logger;

import org.bukkit.Server;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.Plugin;

/**
 * Stand-in for Bukkit's JavaPlugin (stubs/bukkit): the stand-in server builds it with its name and
 * data folder; its logger prints to the server's console.
 */
public abstract class JavaPlugin implements Plugin {

  private Server server;
  private File dataFolder;
  private Logger logger;
  private FileConfiguration config;

  public final void init(Server server, String name, File dataFolder) {
    this.server = server;
    this.dataFolder = dataFolder;
    this.logger = server.logger(name);
  }

  public void onEnable() {
  }

  public Server getServer() {
    return server;
  }

  public File getDataFolder() {
    return dataFolder;
  }

  public Logger getLogger() {
    return logger;
  }

  /**
   * config.yml of the data folder, read on first use.
   */
  public FileConfiguration getConfig() {
    if (config == null) {
      config = YamlConfiguration.loadConfiguration(new File(dataFolder, "config.yml"));
    }
    return config;
  }
}
