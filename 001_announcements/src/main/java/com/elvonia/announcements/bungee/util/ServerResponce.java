/*
 * A static map records, per server name, whether that server responded; every caller in the
 * process shares it until it is cleared.
 */
package com.elvonia.announcements.bungee.util;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

public class ServerResponce {

  private static final Map<String, Boolean> RESPONCE_MAP = new HashMap<>();

  public static boolean getResponce(String serverName) {
    // A server that was never recorded counts as not responded.
    return RESPONCE_MAP.getOrDefault(serverName, false);
  }

  public static void addResponce(String serverName, boolean responded) {
    RESPONCE_MAP.put(serverName, responded);
  }

  public static void clearResponce() {
    RESPONCE_MAP.clear();
  }

  /**
   * Lists the names mapped to true, in no set order.
   */
  public static List<String> getResponded() {
    return RESPONCE_MAP.entrySet().stream()
        .filter(Map.Entry::getValue)
        .map(Map.Entry::getKey)
        .collect(Collectors.toList());
  }
}
