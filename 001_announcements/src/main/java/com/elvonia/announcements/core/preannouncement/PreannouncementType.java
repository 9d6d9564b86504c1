/*
 * The display channels a preannouncement's type can name.
 */
package com.elvonia.announcements.core.preannouncement;

public enum PreannouncementType {
  ACTIONBAR,
  TITLE,
  BOSSBAR,
  CHAT,
  BOOK
}
