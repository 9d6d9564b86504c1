/*
 * Loads the built AECommunicate jar into an org.bukkit.Server inside the test JVM, with two
 * players joined. Plugin messages are then delivered on its channel as though the proxy had sent
 * them through one player. Effects are read from the server's printed output, and replies from the
 * messenger's toProxy hook.
 */
package com.elvonia.announcements.communicate;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.common.io.ByteArrayDataOutput;
import com.google.common.io.ByteStreams;
import com.google.gson.Gson;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.bukkit.Server;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * AECommunicate from its built jar, as the stand-in server loads it, with Steve and Alex online.
 */
class AECommunicateIT {

    private final ByteArrayOutputStream out = new ByteArrayOutputStream();
    private Server server;

    @BeforeEach
    void start(@TempDir Path folder) throws Exception {
        Files.createDirectories(folder.resolve("plugins"));
        Files.copy(Path.of("target/AECommunicate.jar"), folder.resolve("plugins/AECommunicate.jar"));
        // Output is autoflushed and has an empty prefix, so lines read like [Steve] book: ...
        server = new Server(folder.toFile(), new PrintStream(out, true), "");
        server.start();
        server.execute("join Steve");
        server.execute("join Alex");
    }

    @AfterEach
    void stop() {
        server.stop();
    }

    /**
     * Fields go out as writeUTF strings in order, the first naming the action and the rest its
     * arguments; through is the player whose connection carries the message.
     */
    private void receive(String through, String... fields) {
        ByteArrayDataOutput data = ByteStreams.newDataOutput();
        for (String field : fields) {
            data.writeUTF(field);
        }
        server.getMessenger().dispatchIncomingMessage(server.getPlayer(through),
                AECommunicate.PLUGINMSG_CHANNEL_NAME, data.toByteArray());
    }

    @Test
    void openBookOpensThePagesForTheNamedPlayerOnly() {
        receive("Alex", "OpenBook", "Steve", new Gson().toJson(
                List.of("Hi %player_name%, [friend]", "{\"text\":\"Dear %player%%nl%bye\",\"color\":\"gold\"}")));
        // Sent through Alex but addressed to Steve: %player_name% and %player% both become Steve,
        // %nl% prints as an escaped newline, gold becomes §6 and the plain page gets §f.
        assertTrue(out.toString().contains("[Steve] book: [§fHi Steve, [friend], §6Dear Steve\\nbye]"), out::toString);
        assertFalse(out.toString().contains("[Alex] book"), out::toString);
    }

    @Test
    void playSoundPlaysToEveryOnlinePlayer() {
        // The spaces in the sound name become underscores, in upper case.
        receive("Steve", "PlaySound", "entity player levelup");
        assertTrue(out.toString().contains("[Steve] sound: ENTITY_PLAYER_LEVELUP"), out::toString);
        assertTrue(out.toString().contains("[Alex] sound: ENTITY_PLAYER_LEVELUP"), out::toString);
    }

    @Test
    void testIsAnsweredToThePlayerItCameThrough() {
        List<String> replies = new ArrayList<>();
        // Replaces the outgoing hook so that replies are captured instead of sent.
        server.getMessenger().toProxy = (player, channel, message) ->
                replies.add(player.getName() + " " + channel + " " + ByteStreams.newDataInput(message).readUTF());
        receive("Alex", "Test");
        // One reply, TestReceived, goes back through Alex on the same channel.
        assertEquals(List.of("Alex announcementseverywhere:plugin TestReceived"), replies);
    }

    @Test
    void aJsonPageWithoutTextFailsAndOpensNoBook() {
        // A JSON page with no text throws straight out of the dispatch, and no book line appears.
        assertThrows(IllegalArgumentException.class,
                () -> receive("Steve", "OpenBook", "Steve", new Gson().toJson(List.of("{\"color\":\"gold\"}"))));
        assertFalse(out.toString().contains("book:"), out::toString);
    }
}
