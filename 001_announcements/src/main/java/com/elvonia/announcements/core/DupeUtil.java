/*
 * Builds chat message components as JSON objects carrying text, color and optional hover and click
 * events, and returns them as strings; runCommand and discordRedirect both assemble their output
 * from buildMessage and buildEvent. It also parses floats, joins command arguments and checks
 * lists and strings for null or empty. For language files, setupLanguageFiles copies a bundled
 * messages_<locale>.yml into dataFolder/lang on first use, and deleteOldLanguageFile removes the
 * files of the other listed locales from that same folder.
 */
package com.elvonia.announcements.core;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public class DupeUtil {

  /**
   * The comparison ignores case, so version "v1.0" against latestVersion "V1.0" gives "v1.0
   * (latest)"; otherwise the version comes back unchanged.
   */
  public static String getShowableVersionOf(String version, String latestVersion) {
    StringBuilder builder = new StringBuilder().append(version);
    if (version.equalsIgnoreCase(latestVersion)) {
      builder.append(" (latest)");
    }
    return builder.toString();
  }

  /**
   * The displayed text is "/commandUsage" in yellow with a green " - message" extra, but a click
   * runs "/commandName", so the shown usage and the executed command can differ.
   */
  public static String runCommand(String commandUsage, String message, String commandName) {
    JsonObject json = buildMessage("/" + commandUsage, "yellow");
    JsonArray extras = new JsonArray();
    extras.add(buildMessage(" - " + message, "green"));
    json.add("extra", extras);
    // Because a message object is passed, buildEvent stores it as the value and the "" argument is
    // not used.
    json.add(
        "hoverEvent",
        buildEvent(
            "show_text", buildMessage("Click to run the hovered command", "dark_green"), ""));
    json.add("clickEvent", buildEvent("run_command", null, "/" + commandName));
    return json.toString();
  }

  static JsonObject buildMessage(String message, String color) {
    JsonObject object = new JsonObject();
    object.addProperty("text", message);
    object.addProperty("color", color);
    return object;
  }

  /**
   * A non-null message becomes a nested "value" object and the value string is ignored; only when
   * message is null is value written as a plain string property.
   */
  static JsonObject buildEvent(String action, JsonObject message, String value) {
    JsonObject object = new JsonObject();
    object.addProperty("action", action);
    if (message != null) {
      object.add("value", message);
    } else {
      object.addProperty("value", value);
    }
    return object;
  }

  public static String discordRedirect() {
    JsonObject json = buildMessage("Or you can use the support discord!", "gold");
    json.add(
        "hoverEvent",
        buildEvent(
            "show_text", buildMessage("This will send you to discord server", "aqua"), null));
    json.add(
        "clickEvent",
        buildEvent("open_url", null, "https://support.example/discord"));
    return json.toString();
  }

  /**
   * "Hello;GOLD" yields text "Hello" with color "gold"; segments after the second are ignored.
   * Without ';', or with nothing after it, the color is white.
   */
  public static String betterMessage(String message) {
    if (!message.contains(";")) {
      return buildMessage(message, "white").toString();
    }
    // The -1 limit keeps trailing empty strings, so "Hello;" splits into ["Hello", ""] and
    // array[1] exists; a plain split would drop it and indexing 1 would throw.
    String[] array = message.split(";", -1);
    String msg = array[0];
    String color = array[1].isEmpty() ? "white" : array[1];
    return buildMessage(msg, color.toLowerCase()).toString();
  }

  public static <E> boolean isNullOrEmpty(List<E> t) {
    return t == null || t.isEmpty();
  }

  public static boolean isNullOrEmpty(String s) {
    return s == null || s.length() == 0;
  }

  /**
   * Entries that fail to parse have their stack trace printed and are skipped, so ["1.5", "x",
   * "2"] gives [1.5, 2.0] and the result can be shorter than the input.
   */
  public static List<Float> parseFloats(List<String> floatsInStrings) {
    List<Float> health = new ArrayList<>();
    for (String floatInString : floatsInStrings) {
      try {
        health.add(Float.parseFloat(floatInString));
      } catch (NumberFormatException e) {
        e.printStackTrace();
      }
    }
    return health;
  }

  /**
   * Joins args from index startIndex onward, each followed by a space, including the last; an
   * index at or past the end gives "".
   */
  public static String buildMessage(String[] args, int startIndex) {
    StringBuilder builder = new StringBuilder();
    for (int i = startIndex; i < args.length; i++) {
      builder.append(args[i]).append(" ");
    }
    return builder.toString();
  }

  public static void deleteOldLanguageFile(String language, File dataFolder) {
    // Only these locale codes are candidates for deletion.
    String[] allLanguages = {"en", "bg", "de", "it", "nl", "ro", "se", "vi", "zhCN"};
    for (String lang : allLanguages) {
      // The active language is matched case-insensitively and kept; each other listed locale's
      // messages_<lang>.yml under dataFolder/lang is deleted if it exists.
      if (!language.equalsIgnoreCase(lang)) {
        File oldLang =
            new File(dataFolder + File.separator + "lang" + File.separator, "messages_" + lang +
                                                                            ".yml");
        if (oldLang.exists()) {
          oldLang.delete();
        }
      }
    }
  }

  /**
   * The file is returned even when copying fails, so callers can receive a path that does not
   * exist.
   */
  public static File setupLanguageFiles(String locale, File dataFolder, Logger logger,
                                        Class<?> claz) {
    File file =
        new File(dataFolder + File.separator + "lang" + File.separator, "messages_" + locale +
                                                                        ".yml");
    // An existing file is left untouched, so edits made to it survive later calls.
    if (!file.exists()) {
      if (!file.getParentFile().exists()) {
        file.getParentFile().mkdirs();
      }
      // The resource is looked up at the classpath root; if it is absent the stream is null, the
      // copy throws, and the exception is logged as SEVERE rather than rethrown.
      try (InputStream in = claz.getResourceAsStream("/messages_" + locale + ".yml")) {
        Files.copy(in, file.getAbsoluteFile().toPath());
      } catch (Exception e) {
        logger.log(Level.SEVERE, "An error occurred while copying language file", e);
      }
    }
    return file;
  }

  public static String inline(Iterable<String> iterable) {
    return String.join(", ", iterable);
  }

  /**
   * Does nothing if the file already exists; parent folders are created first, and an IOException
   * is printed, not propagated.
   */
  public static void createFile(File file) {
    if (!file.exists()) {
      if (!file.getParentFile().exists()) {
        file.getParentFile().mkdirs();
      }
      try {
        file.createNewFile();
      } catch (IOException e) {
        e.printStackTrace();
      }
    }
  }
}
