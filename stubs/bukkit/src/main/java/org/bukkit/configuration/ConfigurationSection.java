package org.bukkit.configuration;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import net.md_5.bungee.config.Configuration;

/**
 * Stand-in for Bukkit's ConfigurationSection (stubs/bukkit), handing on to bungeecord-config's
 * YAML. As in Bukkit, a missing string is null and list entries are read as strings.
 */
public class ConfigurationSection {

  private final Configuration handle;

  public ConfigurationSection(Configuration handle) {
    this.handle = handle;
  }

  public Set<String> getKeys(boolean deep) {
    return new LinkedHashSet<>(handle.getKeys());
  }

  public ConfigurationSection getConfigurationSection(String path) {
    return handle.get(path) instanceof Configuration ? new ConfigurationSection(handle.getSection(path)) : null;
  }

  public String getString(String path) {
    Object value = handle.get(path);
    return value == null ? null : String.valueOf(value);
  }

  public boolean getBoolean(String path) {
    return handle.getBoolean(path);
  }

  public int getInt(String path) {
    return handle.getInt(path);
  }

  public List<String> getStringList(String path) {
    List<String> list = new ArrayList<>();
    handle.getList(path).forEach(value -> list.add(String.valueOf(value)));
    return list;
  }
}
