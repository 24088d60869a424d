package it.welronix.coretoolsx;

import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;

import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.entity.SimplePlayer;
import org.bukkit.event.inventory.InventoryAction;
import org.bukkit.inventory.CraftingInventory;
import org.bukkit.inventory.ItemStack;

/**
 * Starts the stand-in server on a temporary data folder, as an admin would with files edited
 * beforehand, and lets it create and enable the plugin from plugin.yml. Holds no plugin logic.
 */
final class TestServer {
    private static Handler logHandler;

    final Server server;
    final CoreToolsXPlugin plugin;
    final Path dataFolder;
    final List<String> log = new ArrayList<>();
    final ConsoleCommandSender console = new ConsoleCommandSender(new PrintStream(OutputStream.nullOutputStream()));

    /** Files are given as name, YAML pairs and written before the plugin is enabled. */
    TestServer(String minecraftVersion, Path dataFolder, String... files) {
        this.dataFolder = dataFolder;
        write(files);
        Logger logger = Logger.getLogger("CoreToolsX");
        logger.removeHandler(logHandler);
        logHandler = new Handler() {
            @Override
            public void publish(LogRecord record) {
                log.add(record.getLevel() + " " + new SimpleFormatter().formatMessage(record));
            }

            @Override
            public void flush() {
            }

            @Override
            public void close() {
            }
        };
        logger.addHandler(logHandler);
        this.server = new Server(dataFolder.toFile(), minecraftVersion);
        try {
            this.plugin = (CoreToolsXPlugin) server.enable();
        } catch (IOException | ReflectiveOperationException ex) {
            throw new IllegalStateException(ex);
        }
    }

    TestServer(Path dataFolder, String... files) {
        this("1.21.11", dataFolder, files);
    }

    void write(String... files) {
        try {
            Files.createDirectories(dataFolder);
            for (int i = 0; i < files.length; i += 2) {
                Files.writeString(dataFolder.resolve(files[i]), files[i + 1]);
            }
        } catch (IOException ex) {
            throw new UncheckedIOException(ex);
        }
    }

    /** Edits files and runs /coretoolsx reload from the console. */
    void reload(String... files) {
        write(files);
        server.dispatchCommand(console, "coretoolsx reload");
    }

    SimplePlayer join(String name, String... permissions) {
        SimplePlayer player = new SimplePlayer(name, server.getWorld(), permissions);
        server.join(player);
        return player;
    }

    CraftingInventory grid(SimplePlayer player, ItemStack... items) {
        return new CraftingInventory(player, items);
    }

    /** Crafts the grid with a plain click and takes the result off the cursor. */
    ItemStack craft(SimplePlayer player, ItemStack... items) {
        grid(player, items).clickResult(InventoryAction.PICKUP_ALL);
        ItemStack result = player.getItemOnCursor();
        player.setItemOnCursor(null);
        return result;
    }

    /** A clean netherite tool with the given skin ingredients, crafted into a skinned tool. */
    ItemStack skinned(SimplePlayer player, Material netherite, Material ingredient, int cost) {
        Material[] grid = new Material[cost + 1];
        Arrays.fill(grid, ingredient);
        grid[0] = netherite;
        return craft(player, of(grid));
    }

    static ItemStack[] of(Material... materials) {
        ItemStack[] items = new ItemStack[materials.length];
        for (int i = 0; i < materials.length; i++) {
            items[i] = ItemStack.of(materials[i]);
        }
        return items;
    }

    boolean logged(String text) {
        return log.stream().anyMatch(line -> line.contains(text));
    }
}
