/*
 * Starts a jar in a child JVM using the running java, writes commands to its standard input, and
 * collects every output line, errors included, in a list that tests search by substring. A daemon
 * thread fills the list, so it never holds the test JVM open. await polls the list, and close
 * kills the process.
 */
package com.elvonia.announcements;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A stand-in program started from its jar, as users start it: console lines in, printed lines out.
 */
class Console implements AutoCloseable {

  private final Process process;
  /**
   * Copy-on-write because the reader thread appends while test threads stream over the list.
   */
  private final List<String> lines = new CopyOnWriteArrayList<>();

  Console(String jar, String... args) throws IOException {
    // UTF-8 on both settings keeps § colour codes intact in the lines matched.
    List<String> command = new ArrayList<>(List.of(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
        "-Dfile.encoding=UTF-8", "-Dsun.stdout.encoding=UTF-8", "-jar", jar));
    command.addAll(List.of(args));
    process = new ProcessBuilder(command).redirectErrorStream(true).start();
    Thread reader = new Thread(() -> new BufferedReader(new InputStreamReader(process.getInputStream(), UTF_8))
        .lines().forEach(lines::add));
    reader.setDaemon(true);
    reader.start();
  }

  void send(String... commands) throws IOException {
    for (String command : commands) {
      process.getOutputStream().write((command + "\n").getBytes(UTF_8));
    }
    process.getOutputStream().flush();
  }

  /**
   * Waits, 20 seconds at most, until that many printed lines hold the text.
   */
  void await(String text, int count) throws InterruptedException {
    // 400 polls of 50 ms make the 20 seconds; matches count every line since start, so earlier
    // output also satisfies the wait.
    for (int i = 0; i < 400 && count(text) < count; i++) {
      Thread.sleep(50);
    }
    assertTrue(count(text) >= count, () -> count + " times " + text + " expected in:\n" + String.join("\n", lines));
  }

  void await(String text) throws InterruptedException {
    await(text, 1);
  }

  long count(String text) {
    return lines(text).size();
  }

  List<String> lines(String text) {
    return lines.stream().filter(line -> line.contains(text)).toList();
  }

  @Override
  public void close() {
    process.destroy();
  }
}
