/*
 * Abstract base for a preannouncement whose access key, type and permission are fixed at
 * construction. The contents map and animation flag are set afterwards through setters, and
 * contents stays null until setContents is called. getPermission wraps the nullable permission in
 * an Optional, so a null permission reads as empty.
 */
package com.elvonia.announcements.core.preannouncement;

import java.util.Map;
import java.util.Optional;

public abstract class Preannouncement {

  private final String accessKey;
  private final String permission;
  private final PreannouncementType type;
  private Map<String, Object> contents;
  private boolean animated;

  public Preannouncement(
      String accessKey, PreannouncementType type, String permission) {
    this.accessKey = accessKey;
    this.type = type;
    this.permission = permission;
  }

  public String getAccessKey() {
    return accessKey;
  }

  public PreannouncementType getType() {
    return type;
  }

  public Map<String, Object> getContents() {
    return contents;
  }

  public void setContents(Map<String, Object> contents) {
    this.contents = contents;
  }

  public boolean isAnimated() {
    return animated;
  }

  public void setAnimated(boolean animated) {
    this.animated = animated;
  }

  public Optional<String> getPermission() {
    return Optional.ofNullable(permission);
  }
}
