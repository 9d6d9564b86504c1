/*
 * Registers the proxy command /announcements, which handles "reload", "test" and, for anything
 * else, help. The test clears the recorded responses and sends "Test" to every backend server over
 * the plug-in channel. One second later it reports the servers that have answered.
 * PluginMessageReceiver records those answers into ServerResponce in the meantime.
 */
package com.elvonia.announcements.bungee.commands;

import com.google.common.io.ByteArrayDataOutput;
import com.google.common.io.ByteStreams;
import com.elvonia.announcements.bungee.AnnouncementsBungee;
import com.elvonia.announcements.bungee.player.CommandExecutor;
import com.elvonia.announcements.bungee.util.ServerResponce;
import com.elvonia.announcements.core.DupeUtil;

import java.util.concurrent.TimeUnit;

import net.md_5.bungee.api.CommandSender;
import net.md_5.bungee.api.plugin.Command;
import net.md_5.bungee.config.Configuration;

/**
 * /announcements (announcements.admin): reload, test, or help for anything else.
 */
public class CommandRegistrar {

  private final AnnouncementsBungee plugin;

  public CommandRegistrar(AnnouncementsBungee plugin) {
    this.plugin = plugin;
  }

  public void registerCommands() {
    // The permission announcements.admin is passed to the Command, so the proxy checks it before
    // calling execute.
    plugin.getProxy().getPluginManager().registerCommand(plugin,
        new Command("announcements", "announcements.admin") {
          @Override
          public void execute(CommandSender base, String[] args) {
            // The sender is wrapped so that messages with '&' colour codes are translated.
            CommandExecutor sender = plugin.getSender(base);
            Configuration messages = plugin.getI18n().get();
            // The argument is lower-cased, so "RELOAD" also works. With no argument, it becomes ""
            // and falls through to help.
            String argument = args.length > 0 ? args[0].toLowerCase() : "";
            if (argument.equals("reload")) {
              // messages was fetched before the reload, so the "reloaded" reply still uses the old
              // text; an edited message shows from the next command on.
              plugin.reload();
              sender.sendMessage(messages.getString("reloaded"));
            } else if (argument.equals("test")) {
              test(sender, messages);
            } else {
              sender.sendMessage(messages.getString("help-header"));
              // DupeUtil builds these help lines as JSON, and they are sent raw, without '&'
              // translation.
              sender.sendJSONMessage(DupeUtil.runCommand("announcements reload",
                  messages.getString("help-reload"), "announcements reload"));
              sender.sendJSONMessage(DupeUtil.runCommand("announcements test",
                  messages.getString("help-test"), "announcements test"));
              sender.sendJSONMessage(DupeUtil.discordRedirect());
            }
          }
        });
  }

  /**
   * Sends "Test" to every server; a second later lists those whose AECommunicate answered.
   */
  private void test(CommandExecutor sender, Configuration messages) {
    // The responses are cleared first, so the result lists only the servers that answered this
    // test.
    ServerResponce.clearResponce();
    ByteArrayDataOutput out = ByteStreams.newDataOutput();
    out.writeUTF("Test");
    plugin.getProxy().getServers().values()
        .forEach(server -> server.sendData(AnnouncementsBungee.PLUGINMSG_CHANNEL_NAME, out.toByteArray()));
    sender.sendMessage(messages.getString("test-sent"));
    // The wait is fixed at one second; a server that answers later is left out of the result.
    // %servers% is filled with the names joined by DupeUtil.inline.
    plugin.getProxy().getScheduler().schedule(plugin, () -> sender.sendMessage(messages.getString("test-result")
        .replace("%servers%", DupeUtil.inline(ServerResponce.getResponded()))), 1, TimeUnit.SECONDS);
  }
}
