/*
 * Launches the BungeeCord test proxy jar in a child process, with the Announcements jar in its
 * plugins and two back-end servers: lobby carries AECommunicate and hub does not. Players and
 * commands are then driven through the console. The tests cover the files and help text on first
 * start, the announcer's rotation, permission filter and every announcement type, the order of
 * frames with two players, reload, the server test command, the update check against a local HTTP
 * server, and locale storage and migration. Effects carried out on a back-end server show up with
 * a [lobby] prefix.
 */
package com.elvonia.announcements;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * AnnouncementsBungee from its jar on the stand-in proxy; AECommunicate on the server "lobby".
 */
class BungeeIT {

  @TempDir
  Path folder;

  private Path data() {
    return folder.resolve("proxy/plugins/Announcements");
  }

  /**
   * Builds a minimal config with an interval of 1; each preannouncement entry must already be
   * indented two spaces, because it is appended straight under its key.
   */
  private static String announcer(String announcements, String preannouncements) {
    return "locale: en\nannouncer:\n  interval: 1\n  announcements: [" + announcements + "]\npreannouncements:\n"
        + preannouncements;
  }

  /**
   * Starts the proxy with that config, or the bundled one when null, and the servers lobby (with
   * AECommunicate) and hub.
   */
  private Console proxy(String config) throws Exception {
    Files.createDirectories(data());
    Files.createDirectories(folder.resolve("lobby/plugins"));
    if (config != null) {
      Files.writeString(data().resolve("config.yml"), config);
    }
    Files.copy(Path.of("target/Announcements.jar"), folder.resolve("proxy/plugins/Announcements.jar"));
    Files.copy(Path.of("../002_communicate/target/AECommunicate.jar"), folder.resolve("lobby/plugins/AECommunicate.jar"));
    // Back-end servers are passed as name=folder after the proxy's own folder.
    Console proxy = new Console("../stubs/bungee/target/bungee-stub-1.0.0-proxy.jar", folder.resolve("proxy").toString(),
        "lobby=" + folder.resolve("lobby"), "hub=" + folder.resolve("hub"));
    proxy.await("[Proxy] Done");
    return proxy;
  }

  @Test
  void startCreatesTheFilesAndTheCommandShowsHelp() throws Exception {
    try (Console proxy = proxy(null)) {
      proxy.await("Running version §61.0.0");
      proxy.await("Plugin running on BungeeCord");
      assertTrue(Files.exists(data().resolve("config.yml")));
      assertTrue(Files.exists(data().resolve("lang/messages_en.yml")));
      assertTrue(Files.readString(data().resolve("data/data.json")).contains("\"language\": \"en\""));
      proxy.send("announcements");
      proxy.await("§6Announcements commands:");
      proxy.await("§e/announcements reload§a - Reloads the config");
      proxy.await("§e/announcements test§a - Lists the servers");
    }
  }

  @Test
  void theAnnouncerSendsInTurnToPlayersWithThePermission() throws Exception {
    try (Console proxy = proxy(announcer("first, second",
        "  first: {type: CHAT, message: First, permission: vip.news}\n  second: {type: CHAT, message: '&aSecond'}\n"))) {
      proxy.send("perm Steve vip.news", "join Steve lobby", "join Alex lobby");
      // The rotation runs First, Second, First, so once Steve has seen First twice, each player
      // has had exactly one Second; Alex, who lacks vip.news, never gets First.
      proxy.await("[Steve] chat: §fFirst", 2);
      assertEquals(1, proxy.count("[Steve] chat: §aSecond"));
      assertEquals(1, proxy.count("[Alex] chat: §aSecond"));
      assertEquals(0, proxy.count("[Alex] chat: §fFirst"));
    }
  }

  @Test
  void eachTypeReachesThePlayer() throws Exception {
    try (Console proxy = proxy(announcer("chat, json, title, titles, bar, bars, boss, bosses, health, book", """
          chat: {type: CHAT, message: '&aHello', sound: UI_BUTTON_CLICK}
          json: {type: CHAT, message: '{"text":"Json","color":"gold"}'}
          title: {type: TITLE, title: '&6Top', subTitle: Bottom}
          titles: {type: TITLE, animated: true, refreshTime: 2, titles: [T1, T2], subTitles: [S1, S2]}
          bar: {type: ACTIONBAR, message: Bar}
          bars: {type: ACTIONBAR, animated: true, refreshTime: 2, messages: [B1, '&bB2']}
          boss: {type: BOSSBAR, color: RED, style: SEGMENTED_6, title: Boss, stayTime: 4}
          bosses: {type: BOSSBAR, animated: true, color: BLUE, style: SOLID, refreshTime: 2, titles: [X1, X2], health: []}
          health: {type: BOSSBAR, animated: true, color: GREEN, style: SOLID, refreshTime: 2, titles: [H1, H2], health: [0.5, 1]}
          book: {type: BOOK, pages: ['Hi %player%, [friend]', 'Bye']}
        """))) {
      proxy.send("join Steve lobby");
      proxy.await("[Steve] chat: §aHello");
      // Sound and book lines carry the [lobby] prefix because AECommunicate carries them out on
      // the back-end server; the other lines come from the proxy.
      proxy.await("[lobby] [Steve] sound: UI_BUTTON_CLICK");
      proxy.await("[Steve] chat: §6Json");
      proxy.await("[Steve] title: §6Top / §fBottom");
      proxy.await("[Steve] title: §fT1 / §fS1");
      proxy.await("[Steve] title: §fT2 / §fS2");
      proxy.await("[Steve] actionbar: §fBar");
      proxy.await("[Steve] actionbar: §fB1");
      proxy.await("[Steve] actionbar: §bB2");
      // The proxy's boss bar reports colour and division as the numbers it sends, and the title
      // with a doubled §f prefix.
      proxy.await("[Steve] bossbar shown: §f§fBoss [color 2 division 1 health 1.0]");
      proxy.await("[Steve] bossbar hidden: §f§fBoss");
      proxy.await("[Steve] bossbar changed: §f§fX2");
      proxy.await("[Steve] bossbar hidden: §f§fX2");
      // Changed bars show only what changes: no extra field for the empty health list, and health
      // 0.5 for H1 from the list [0.5, 1].
      proxy.await("[Steve] bossbar changed: §f§fH1 [health 0.5]");
      // The comma and brackets inside the first page survive, so pages are not split on commas on
      // their way to the server.
      proxy.await("[lobby] [Steve] book: [§fHi Steve, [friend], §fBye]");
    }
  }

  /**
   * Frames sent to two players at once reach each of them whole and in order.
   */
  @Test
  void twoPlayersEachSeeEveryFrameInTurn() throws Exception {
    try (Console proxy = proxy(announcer("bars, titles, bosses", """
          bars: {type: ACTIONBAR, animated: true, refreshTime: 2, messages: [B1, B2]}
          titles: {type: TITLE, animated: true, refreshTime: 2, titles: [T1, T2], subTitles: [S1, S2]}
          bosses: {type: BOSSBAR, animated: true, color: BLUE, style: SOLID, refreshTime: 2, titles: [X1, X2], health: []}
        """))) {
      proxy.send("join Steve lobby", "join Alex lobby");
      for (String player : List.of("[Steve] ", "[Alex] ")) {
        // Each array holds a line prefix followed by the two frames; the §f added before the last
        // frame matches the colour prefix the proxy puts in front of the text.
        for (String[] frames : List.of(new String[] {"actionbar: ", "B1", "B2"},
            new String[] {"title: ", "T1 / §fS1", "T2 / §fS2"}, new String[] {"bossbar changed: §f", "X1", "X2"})) {
          // Waits for the second frame, then checks every line of that type for that player: even
          // positions must end with the first frame and odd positions with the second, so B1, B2,
          // B1 passes while B1, B1, B2 fails at index 1.
          proxy.await(player + frames[0] + "§f" + frames[2]);
          List<String> seen = proxy.lines(player + frames[0]);
          for (int i = 0; i < seen.size(); i++) {
            assertTrue(seen.get(i).endsWith(frames[1 + i % 2]), () -> seen.toString());
          }
        }
      }
    }
  }

  @Test
  void reloadPicksUpAnEditedConfig() throws Exception {
    try (Console proxy = proxy(announcer("news", "  news: {type: CHAT, message: Old}\n"))) {
      proxy.send("join Steve lobby");
      proxy.await("[Steve] chat: §fOld");
      // The edited file is written while the proxy runs, and the reload command below makes the
      // announcer pick it up.
      Files.writeString(data().resolve("config.yml"), announcer("news", "  news: {type: CHAT, message: New}\n"));
      proxy.send("announcements reload");
      proxy.await("§aAnnouncements reloaded.");
      proxy.await("[Steve] chat: §fNew");
    }
  }

  @Test
  void testListsTheServersWhereAECommunicateAnswers() throws Exception {
    try (Console proxy = proxy(null)) {
      // Steve on lobby and Alex on hub give each server a connected player before the test command
      // goes out.
      proxy.send("join Steve lobby", "join Alex hub", "announcements test");
      proxy.await("§eTest sent to every server.");
      proxy.await("§aServers that answered: §flobby");
      // Hub, which has no AECommunicate, must appear neither after nor before another name in the
      // list of servers that answered.
      assertEquals(0, proxy.count(", hub") + proxy.count("hub, "));
    }
  }

  @Test
  void aNewerVersionIsLoggedAndToldToPlayersWithThePermission() throws Exception {
    // Port 0 lets the system pick a free port, which is read back below to build the update URL.
    HttpServer spigot = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
    spigot.createContext("/", exchange -> {
      // Only the exact path with resource 59510 gets 9.9.9, and any other request gets an empty
      // 404, so the notice proves that the plugin appended its resource id to the configured URL.
      boolean asked = exchange.getRequestURI().toString().equals("/legacy/update.php?resource=59510");
      exchange.sendResponseHeaders(asked ? 200 : 404, 0);
      exchange.getResponseBody().write(asked ? "9.9.9".getBytes() : new byte[0]);
      exchange.close();
    });
    spigot.start();
    String url = "http://127.0.0.1:" + spigot.getAddress().getPort() + "/legacy/update.php?resource=";
    // replaceAll swaps the whole update-url value for the local address ending in resource=,
    // quoted for YAML.
    try (Console proxy = proxy(Files.readString(Path.of("src/main/resources/bungeeConfig.yml"))
        .replace("update-check: false", "update-check: true").replaceAll("update-url: .*", "update-url: '" + url + "'"))) {
      proxy.await("[Announcements] A newer version is out: 9.9.9");
      proxy.send("perm Steve announcements.updatecheck", "join Steve lobby", "join Alex lobby");
      proxy.await("[Steve] chat: §eA newer version of Announcements is out: §f9.9.9");
      // Waiting for Alex's join on lobby gives any update notice time to reach him before the
      // check that he got no chat line.
      proxy.await("[lobby] [Server] Alex joined");
      assertEquals(0, proxy.count("[Alex] chat"));
    } finally {
      // Stops the HTTP server even when the proxy start or an assertion fails.
      spigot.stop(0);
    }
  }

  @Test
  void theLocaleIsStoredAndOldDataMigrated() throws Exception {
    writeOldData(data());
    // The upper-case EN in the config must be stored as lower-case en.
    try (Console proxy = proxy(announcer("", "").replace("locale: en", "locale: EN"))) {
      assertMigrated(data());
    }
  }

  @Test
  void aMixedCaseLocaleReadsItsLanguageFile() throws Exception {
    Files.createDirectories(data().resolve("lang"));
    // The file name keeps the locale's mixed case, and the reload reply is expected to come from
    // it.
    Files.writeString(data().resolve("lang/messages_zhCN.yml"), "reloaded: Chongxin jiazai\n");
    try (Console proxy = proxy(announcer("", "").replace("locale: en", "locale: zhCN"))) {
      proxy.send("announcements reload");
      proxy.await("Chongxin jiazai");
    }
  }

  /**
   * Data of an older version, and the language file of another locale.
   */
  static void writeOldData(Path data) throws IOException {
    // An old YAML data file naming DE and a German language file; after start, assertMigrated
    // expects both gone, the English file present and data.json holding en.
    Files.createDirectories(data.resolve("data"));
    Files.createDirectories(data.resolve("lang"));
    Files.writeString(data.resolve("data/data.yml"), "language: DE\n");
    Files.writeString(data.resolve("lang/messages_de.yml"), "reloaded: Neu geladen\n");
  }

  static void assertMigrated(Path data) throws IOException {
    assertFalse(Files.exists(data.resolve("data/data.yml")));
    assertFalse(Files.exists(data.resolve("lang/messages_de.yml")));
    assertTrue(Files.exists(data.resolve("lang/messages_en.yml")));
    assertTrue(Files.readString(data.resolve("data/data.json")).contains("\"language\": \"en\""));
  }
}
