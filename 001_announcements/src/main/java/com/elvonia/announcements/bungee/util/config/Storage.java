/*
 * Persists the chosen language as a single "language" property in data/data.json, pretty-printed
 * with Gson. The constructor makes sure the file exists and reads it. An empty file triggers
 * migration from data/data.yml, or a fallback to the configured locale, and the result is written
 * back through setLanguage.
 */
package com.elvonia.announcements.bungee.util.config;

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

import net.md_5.bungee.config.Configuration;
import net.md_5.bungee.config.ConfigurationProvider;
import net.md_5.bungee.config.YamlConfiguration;

public class Storage {

  private final File file;
  private final Gson gson;
  /**
   * Cached value returned by getLanguage; setLanguage keeps it in step with the file.
   */
  private String language;

  public Storage(Config config, File dataFolder) {
    this.file =
        new File(dataFolder + File.separator + "data" + File.separator, "data.json");
    createFile();
    this.gson = new GsonBuilder().setPrettyPrinting().create();
    try (Reader reader = new InputStreamReader(new FileInputStream(file))) {
      JsonObject object = gson.fromJson(reader, JsonObject.class);
      // Gson returns null for an empty file, which is what createFile leaves on the first run.
      if (object == null) {
        // empty data file: migrate from the old YAML storage or fall back to the configured locale
        File old =
            new File(dataFolder + File.separator + "data" + File.separator, "data.yml");
        if (old.exists()) {
          try {
            Configuration cfg =
                ConfigurationProvider.getProvider(YamlConfiguration.class).load(old);
            this.language = cfg.getString("language");
          } catch (IOException e) {
            e.printStackTrace();
          }
          // The old YAML file is deleted after reading, so a later empty data file falls back to
          // the locale instead.
          old.delete();
        } else {
          // Uppercased here, while I18n later stores its own lowercased form through setLanguage.
          language = config.get().getString("locale").toUpperCase();
        }
        setLanguage(language);
      } else {
        this.language = object.get("language").getAsString();
      }
    } catch (IOException ex) {
    }
  }

  public String getLanguage() {
    return language;
  }

  public void setLanguage(String newLanguage) {
    // The file is deleted and recreated empty before writing, so the whole JSON object is replaced
    // rather than merged.
    file.delete();
    createFile();
    JsonObject object = new JsonObject();
    object.addProperty("language", newLanguage);
    try (Writer writer = new OutputStreamWriter(new FileOutputStream(file))) {
      gson.toJson(object, writer);
    } catch (IOException ex) {}
    this.language = newLanguage;
  }

  private void createFile() {
    if (!file.exists()) {
      if (!file.getParentFile().exists()) file.getParentFile().mkdirs();
      try {
        file.createNewFile();
      } catch (IOException ex) {
      }
    }
  }
}
