/*
 * Loads the language YAML chosen by the "locale" setting and keeps it for lookup. Construction
 * records the locale in storage, has the shared helper set up the language file, and loads it. It
 * then lets the helper remove an old language file for the stored language.
 */
package com.elvonia.announcements.bungee.util;

import com.elvonia.announcements.bungee.AnnouncementsBungee;
import com.elvonia.announcements.core.DupeUtil;

import java.io.File;
import java.io.IOException;

import net.md_5.bungee.config.Configuration;
import net.md_5.bungee.config.ConfigurationProvider;
import net.md_5.bungee.config.YamlConfiguration;

public class I18n {

  private final AnnouncementsBungee plugin;
  private File file;
  private Configuration configuration;
  private ConfigurationProvider provider;

  public I18n(AnnouncementsBungee main) {
    plugin = main;
    provider = ConfigurationProvider.getProvider(YamlConfiguration.class);
    setupLanguageFiles();
    // This runs after setup, so it sees the locale that setupLanguageFiles has just stored.
    DupeUtil.deleteOldLanguageFile(main.getStorage().getLanguage(), main.getDataFolder());
  }

  private void setupLanguageFiles() {
    // The locale is lowercased, as the bundled language files are named, but for zhCN, and stored
    // before the file is set up. A missing "locale" key fails here.
    String locale =
        plugin.getConfiguration().get().getString("locale").toLowerCase().replace("zhcn", "zhCN");
    plugin.getStorage().setLanguage(locale);
    file =
        DupeUtil.setupLanguageFiles(
            locale, plugin.getDataFolder(), plugin.getLogger(), getClass());
    try {
      configuration = provider.load(file);
    } catch (IOException e) {
      e.printStackTrace();
    }
  }

  /**
   * The locale is read from config again only when the current file has been deleted; otherwise
   * the same file is reloaded.
   */
  public void reload() {
    if (!file.exists()) {
      setupLanguageFiles();
    }
    try {
      configuration = provider.load(file);
    } catch (IOException e) {
      e.printStackTrace();
    }
  }

  public Configuration get() {
    return configuration;
  }
}
