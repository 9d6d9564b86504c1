/*
 * Starts the packaged Announcements jar on a Bukkit test server in a child process and judges it
 * only by its console output. The tests cover the files written on first start, the announcer's
 * rotation through every announcement type and its permission filter, the join-time action bar,
 * boss bar and book, and the migration of old data. Each test gets a fresh temporary folder in
 * which the config is placed before launch.
 */
package com.elvonia.announcements;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * AnnouncementsBukkit from its jar on the stand-in server.
 */
class BukkitIT {

  @TempDir
  Path folder;

  private Path data() {
    return folder.resolve("plugins/Announcements");
  }

  /**
   * Starts the server with that config, or the bundled one when null.
   */
  private Console server(String config) throws Exception {
    Files.createDirectories(data());
    if (config != null) {
      Files.writeString(data().resolve("config.yml"), config);
    }
    // Files.copy throws if the jar is already there, so this relies on each test's own fresh
    // @TempDir, and the jar must already be built into target.
    Files.copy(Path.of("target/Announcements.jar"), folder.resolve("plugins/Announcements.jar"));
    Console server = new Console("../stubs/bukkit/target/bukkit-stub-1.0.0-server.jar", folder.toString());
    // Returns only after the Done line, which the server prints once every plug-in has been
    // enabled, so tests can send commands at once.
    server.await("[Server] Done");
    return server;
  }

  @Test
  void startCreatesTheFiles() throws Exception {
    try (Console server = server(null)) {
      assertTrue(Files.exists(data().resolve("config.yml")));
      assertTrue(Files.exists(data().resolve("lang/messages_en.yml")));
      assertTrue(Files.readString(data().resolve("data/data.json")).contains("\"language\": \"en\""));
    }
  }

  @Test
  void theAnnouncerSendsEachTypeInTurnToPlayersWithThePermission() throws Exception {
    try (Console server = server("""
        locale: en
        announcer:
          interval: 1
          announcements: [chat, json, title, titles, bar, bars, boss, bosses, health, book, vip]
        preannouncements:
          chat: {type: CHAT, message: 'Hello %player_name%', sound: ui button click}
          json: {type: CHAT, message: '{"text":"Json %player_name%","color":"gold"}'}
          title: {type: TITLE, title: 'Top %player_name%', subTitle: Bottom}
          titles: {type: TITLE, animated: true, refreshTime: 2, titles: [T1, T2], subTitles: [S1, S2]}
          bar: {type: ACTIONBAR, message: Bar}
          bars: {type: ACTIONBAR, animated: true, refreshTime: 2, messages: [B1, B2]}
          boss: {type: BOSSBAR, color: RED, style: SEGMENTED_6, title: Boss, stayTime: 4}
          bosses: {type: BOSSBAR, animated: true, color: BLUE, style: SOLID, refreshTime: 2, titles: [X1, X2], health: []}
          health: {type: BOSSBAR, animated: true, color: GREEN, style: SOLID, refreshTime: 2, titles: [H1, H2], health: [0.5, 1]}
          book: {type: BOOK, pages: ['Hi %player%', 'Bye']}
          vip: {type: CHAT, message: Vip, permission: vip.news}
        """)) {
      // Because await counts every line printed so far, the checks below prove that each line
      // arrives at some point, not that the lines come in this order.
      server.send("join Steve", "join Alex", "perm Steve vip.news");
      for (String player : new String[] {"Steve", "Alex"}) {
        server.await("[" + player + "] chat: Hello " + player);
        server.await("[" + player + "] sound: UI_BUTTON_CLICK");
        // The JSON message's gold colour reaches the player as §6, while plain action bar text
        // gets a §f prefix.
        server.await("[" + player + "] chat: §6Json " + player);
        server.await("[" + player + "] title: Top " + player + " / Bottom");
        server.await("[" + player + "] title: T2 / S2");
        server.await("[" + player + "] actionbar: §fBar");
        server.await("[" + player + "] actionbar: §fB2");
        server.await("[" + player + "] bossbar shown: Boss [RED SEGMENTED_6 1.0]");
        server.await("[" + player + "] bossbar hidden: Boss");
        // An animated boss bar logs changed rather than shown; an empty health list leaves it at
        // 1.0, and the list [0.5, 1] gives 0.5 with the first title, H1.
        server.await("[" + player + "] bossbar changed: X2 [BLUE SOLID 1.0]");
        server.await("[" + player + "] bossbar hidden: X2");
        server.await("[" + player + "] bossbar changed: H1 [GREEN SOLID 0.5]");
        server.await("[" + player + "] book: [§fHi " + player + ", §fBye]");
      }
      server.await("[Steve] chat: Vip");
      // A second Hello to Steve means the rotation has wrapped past all eleven announcements, so
      // Alex has had his turn to be skipped for vip.
      server.await("[Steve] chat: Hello Steve", 2);
      assertEquals(0, server.count("[Alex] chat: Vip"));
    }
  }

  @Test
  void joinShowsTheStayingActionbarTheFirstJoinBossBarAndTheBook() throws Exception {
    // String replace does nothing when the text is missing, so this test depends on the bundled
    // config.yml holding those two lines exactly.
    try (Console server = server(Files.readString(Path.of("src/main/resources/config.yml"))
        .replace("enable-actionbar-on-join-stay: false", "enable-actionbar-on-join-stay: true")
        .replace("enable-book-onjoin: false", "enable-book-onjoin: true"))) {
      server.send("join Steve");
      server.await("[Steve] bossbar shown: &aWelcome Steve to the server! [GREEN SOLID 1.0]");
      server.await("[Steve] book: [§fWelcome Steve!, §fHave fun]");
      server.await("[Steve] actionbar: §f&aWelcome Steve");
      server.await("[Steve] actionbar: §f&bHave fun");
      server.send("quit Steve", "join Steve");
      server.await("[Steve] book: [", 2);
      server.await("[Steve] bossbar hidden: &aWelcome Steve");
      assertEquals(1, server.count("[Steve] bossbar shown"));
    }
  }

  @Test
  void theLocaleIsStoredAndOldDataMigrated() throws Exception {
    // Reuses the older data and German language file from BungeeIT, with an upper-case EN locale,
    // an empty announcer, and the same assertions.
    BungeeIT.writeOldData(data());
    try (Console server = server("locale: EN\nannouncer: {interval: 60, announcements: []}\npreannouncements: {}\n")) {
      BungeeIT.assertMigrated(data());
    }
  }
}
