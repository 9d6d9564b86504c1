/*
 * Checks three DupeUtil helpers: parseFloats drops entries that do not parse, getShowableVersionOf
 * adds (latest) only when both versions match, and runCommand builds a JSON help line whose text
 * and click action both carry the command with a slash.
 */
package com.elvonia.announcements.core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * The helpers that boss-bar health, the update messages and the help lines rest on.
 */
class DupeUtilTest {

  @Test
  void healthSkipsWhatIsNoNumber() {
    // full is dropped, so three strings give two floats, kept in order.
    assertEquals(List.of(0.5F, 1.0F), DupeUtil.parseFloats(List.of("0.5", "full", "1")));
  }

  @Test
  void onlyTheLatestVersionIsMarked() {
    assertEquals("1.0 (latest)", DupeUtil.getShowableVersionOf("1.0", "1.0"));
    assertEquals("1.0", DupeUtil.getShowableVersionOf("1.0", "1.1"));
  }

  @Test
  void aHelpLineShowsTheUsageAndRunsTheCommand() {
    String json = DupeUtil.runCommand("announcements reload", "Reloads", "announcements reload");
    assertTrue(json.contains("\"text\":\"/announcements reload\""), json);
    assertTrue(json.contains("\"action\":\"run_command\",\"value\":\"/announcements reload\""), json);
  }
}
