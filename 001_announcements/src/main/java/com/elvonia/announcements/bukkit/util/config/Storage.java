/*
 * Keeps the chosen language in data/data.json under the plug-in's data folder and caches it in
 * memory. The constructor reads the file, or on an empty file takes the value from an old
 * data.yml, which it then deletes, or else from the config's locale in upper case, and writes it
 * back as JSON. setLanguage rewrites the whole file and updates the cache.
 */
package com.elvonia.announcements.bukkit.util.config;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;

import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;

public class Storage {

  private final File file;
  private final Gson gson;

  private String language;

  public Storage(Config config, File dataFolder) {
    this.file = new File(dataFolder + File.separator + "data" + File.separator, "data.json");
    createFile();
    this.gson = new GsonBuilder().setPrettyPrinting().create();
    try (Reader reader = new InputStreamReader(new FileInputStream(file))) {
      JsonObject object = gson.fromJson(reader, JsonObject.class);
      // A freshly created, empty file makes Gson return null, so this branch is the first-run
      // path. With no data.yml, a locale of "en" ends up stored as "EN".
      if (object == null) {
        File old = new File(dataFolder + File.separator + "data" + File.separator, "data.yml");
        if (old.exists()) {
          FileConfiguration cfg = YamlConfiguration.loadConfiguration(old);
          this.language = cfg.getString("language");
          old.delete();
        } else {
          this.language = config.get().getString("locale").toUpperCase();
        }
        setLanguage(this.language);
      } else {
        this.language = object.get("language").getAsString();
      }
    } catch (IOException ignored) {
    }
  }

  public String getLanguage() {
    return language;
  }

  public void setLanguage(String newLanguage) {
    // Deleting first means the file is replaced wholesale rather than merged; the cached value
    // changes even if writing fails.
    file.delete();
    createFile();
    JsonObject object = new JsonObject();
    object.addProperty("language", newLanguage);
    try (Writer writer = new OutputStreamWriter(new FileOutputStream(file))) {
      gson.toJson(object, writer);
    } catch (IOException ignored) {
    }
    this.language = newLanguage;
  }

  private void createFile() {
    if (!file.exists()) {
      if (!file.getParentFile().exists()) {
        file.getParentFile().mkdirs();
      }
      try {
        file.createNewFile();
      } catch (IOException ignored) {
      }
    }
  }
}
