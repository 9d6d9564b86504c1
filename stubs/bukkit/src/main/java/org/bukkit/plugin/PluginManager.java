package org.bukkit.plugin;

import java.lang.reflect.Method;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.bukkit.Server;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Stand-in for Bukkit's PluginManager (stubs/bukkit): which plug-ins are enabled (the stand-in
 * server comes with PlaceholderAPI's stand-in), and the listeners that events are handed to.
 */
public class PluginManager {

  private final Server server;
  private final Set<String> enabled = ConcurrentHashMap.newKeySet();
  private final List<Listener> listeners = new CopyOnWriteArrayList<>();

  public PluginManager(Server server) {
    this.server = server;
    enabled.add("PlaceholderAPI");
  }

  public void enable(String name) {
    enabled.add(name);
  }

  public boolean isPluginEnabled(String name) {
    return enabled.contains(name);
  }

  public void registerEvents(Listener listener, JavaPlugin plugin) {
    listeners.add(listener);
  }

  /**
   * Hands the event to every {@code @EventHandler} method that takes its type.
   */
  public void callEvent(Object event) {
    for (Listener listener : listeners) {
      for (Method method : listener.getClass().getMethods()) {
        if (method.isAnnotationPresent(EventHandler.class)
            && method.getParameterTypes()[0].isInstance(event)) {
          try {
            method.invoke(listener, event);
          } catch (ReflectiveOperationException e) {
            server.report(e.getCause() == null ? e : e.getCause());
          }
        }
      }
    }
  }
}
