/*
 * Loads the language YAML chosen by the "locale" setting and keeps it in memory for get. The
 * constructor prepares the file and then passes the stored language to
 * DupeUtil.deleteOldLanguageFile. reload rereads the YAML, first running the whole setup again if
 * the file has been deleted from disk.
 */
package com.elvonia.announcements.bukkit.util;

import com.elvonia.announcements.bukkit.AnnouncementsBukkit;
import com.elvonia.announcements.core.DupeUtil;

import java.io.File;

import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;

public class I18n {

  private final AnnouncementsBukkit plugin;
  private File file;
  private FileConfiguration configuration;

  public I18n(AnnouncementsBukkit main) {
    this.plugin = main;
    setupLanguageFiles();
    DupeUtil.deleteOldLanguageFile(main.getStorage().getLanguage(), main.getDataFolder());
  }

  private void setupLanguageFiles() {
    // Lowercased, as the bundled language files are named, but for zhCN.
    String locale =
        plugin.getConfiguration().get().getString("locale").toLowerCase().replace("zhcn", "zhCN");
    // The locale is stored before the file is set up, so the language the constructor later reads
    // from storage is this one.
    plugin.getStorage().setLanguage(locale);
    file =
        DupeUtil.setupLanguageFiles(locale, plugin.getDataFolder(), plugin.getLogger(), getClass());
    configuration = YamlConfiguration.loadConfiguration(file);
  }

  public void reload() {
    // A missing file triggers a full setup, which rereads the locale and recreates the file;
    // otherwise only the YAML is reloaded.
    if (!file.exists()) {
      setupLanguageFiles();
    }
    configuration = YamlConfiguration.loadConfiguration(file);
  }

  public FileConfiguration get() {
    return this.configuration;
  }
}
