package org.bukkit.scheduler;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.bukkit.Server;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Stand-in for Bukkit's scheduler (stubs/bukkit): tasks run on the server's main thread, 20 ticks
 * a second.
 */
public class BukkitScheduler {

  private final ScheduledExecutorService mainThread;
  private final Server server;
  private final Map<Integer, Future<?>> tasks = new ConcurrentHashMap<>();
  private final AtomicInteger ids = new AtomicInteger();

  public BukkitScheduler(ScheduledExecutorService mainThread, Server server) {
    this.mainThread = mainThread;
    this.server = server;
  }

  public int scheduleSyncDelayedTask(JavaPlugin plugin, Runnable task, long delay) {
    int id = ids.incrementAndGet();
    tasks.put(id, mainThread.schedule(guard(task), delay * 50, TimeUnit.MILLISECONDS));
    return id;
  }

  /**
   * A negative period repeats every tick here, where Bukkit runs the task once; the plugin may be
   * null, which Bukkit rejects.
   */
  public int scheduleSyncRepeatingTask(JavaPlugin plugin, Runnable task, long delay, long period) {
    int id = ids.incrementAndGet();
    tasks.put(id, mainThread.scheduleAtFixedRate(guard(task), delay * 50,
        Math.max(1, period) * 50, TimeUnit.MILLISECONDS));
    return id;
  }

  public void cancelTask(int id) {
    Future<?> task = tasks.remove(id);
    if (task != null) {
      task.cancel(false);
    }
  }

  /**
   * A task that throws is reported and keeps its schedule, as on a real server.
   */
  private Runnable guard(Runnable task) {
    return () -> {
      try {
        task.run();
      } catch (Throwable thrown) {
        server.report(thrown);
      }
    };
  }
}
