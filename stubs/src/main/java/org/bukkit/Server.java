// Stands in for the Paper server, not a server: it does the server's part for one plugin and no
// more. It reads plugin.yml from the classpath, creates the plugin that `main` names, gives it its
// data folder and enables it; it keeps the recipe list (seeded with the vanilla tool recipes), the
// listeners, the scheduler, one world and the online players, and runs typed commands.
// Its main method is the start: each line read from standard input runs as a console command,
// followed by one tick; `stop`, or the end of input, disables the plugin.
package org.bukkit;

import io.papermc.paper.plugin.configuration.PluginMeta;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.kyori.adventure.text.Component;

import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.inventory.ItemFactory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.Recipe;
import org.bukkit.inventory.ShapelessRecipe;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;

public final class Server {
    /** Each vanilla tool tier's material prefix and the item it is crafted from, in registration order. */
    private static final List<Map.Entry<String, Material>> VANILLA_TIERS = List.of(
            Map.entry("WOODEN", Material.OAK_PLANKS),
            Map.entry("STONE", Material.COBBLESTONE),
            Map.entry("COPPER", Material.COPPER_INGOT),
            Map.entry("IRON", Material.IRON_INGOT),
            Map.entry("GOLDEN", Material.GOLD_INGOT),
            Map.entry("DIAMOND", Material.DIAMOND));
    /** Each piece's count of the tier's item and of sticks. */
    private static final List<Map.Entry<String, int[]>> VANILLA_PIECES = List.of(
            Map.entry("SWORD", new int[] {2, 1}),
            Map.entry("PICKAXE", new int[] {3, 2}),
            Map.entry("AXE", new int[] {3, 2}),
            Map.entry("SHOVEL", new int[] {1, 2}),
            Map.entry("HOE", new int[] {2, 2}),
            Map.entry("SPEAR", new int[] {1, 2}));

    private final File dataFolder;
    private final String minecraftVersion;
    private final PluginManager pluginManager = new PluginManager();
    private final BukkitScheduler scheduler = new BukkitScheduler();
    private final ItemFactory itemFactory = new ItemFactory();
    private final List<Recipe> recipes = new ArrayList<>();
    private final List<Player> onlinePlayers = new ArrayList<>();
    private final World world = new World();
    private JavaPlugin plugin;

    public Server(File dataFolder, String minecraftVersion) {
        this.dataFolder = dataFolder;
        this.minecraftVersion = minecraftVersion;
        for (Map.Entry<String, Material> tier : VANILLA_TIERS) {
            for (Map.Entry<String, int[]> piece : VANILLA_PIECES) {
                Material tool = Material.valueOf(tier.getKey() + "_" + piece.getKey());
                ShapelessRecipe recipe = new ShapelessRecipe(tool.getKey(), ItemStack.of(tool));
                for (int i = 0; i < piece.getValue()[0]; i++) {
                    recipe.addIngredient(tier.getValue());
                }
                for (int i = 0; i < piece.getValue()[1]; i++) {
                    recipe.addIngredient(Material.STICK);
                }
                recipes.add(recipe);
            }
        }
        Bukkit.setServer(this);
    }

    public static void main(String[] args) throws IOException, ReflectiveOperationException {
        Server server = new Server(new File("plugins/CoreToolsX"), "1.21.11");
        server.enable();
        ConsoleCommandSender console = new ConsoleCommandSender(System.out);
        BufferedReader input = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line = input.readLine(); line != null && !line.trim().equals("stop"); line = input.readLine()) {
            if (!line.isBlank()) {
                server.dispatchCommand(console, line.trim());
            }
            server.tick();
        }
        server.disable();
    }

    /** Loads the plugin that plugin.yml names and enables it. */
    public JavaPlugin enable() throws IOException, ReflectiveOperationException {
        PluginMeta meta;
        try (InputStream in = Server.class.getClassLoader().getResourceAsStream("plugin.yml");
             Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            meta = new PluginMeta(YamlConfiguration.loadConfiguration(reader));
        }
        plugin = (JavaPlugin) Class.forName(meta.getMainClass()).getDeclaredConstructor().newInstance();
        plugin.init(this, meta, dataFolder);
        pluginManager.enablePlugin(plugin);
        plugin.onEnable();
        return plugin;
    }

    public void disable() {
        plugin.onDisable();
        pluginManager.disablePlugin(plugin);
    }

    /** Runs a typed command line, with or without its slash, through the plugin's command. */
    public boolean dispatchCommand(CommandSender sender, String line) {
        String[] words = line.replaceFirst("^/", "").split("\\s+");
        PluginCommand command = plugin.getCommand(words[0].toLowerCase(Locale.ROOT));
        if (command == null) {
            sender.sendMessage(Component.text("Unknown command. Type \"/help\" for help."));
            return false;
        }
        return command.execute(sender, words[0], Arrays.copyOfRange(words, 1, words.length));
    }

    public void join(Player player) {
        onlinePlayers.add(player);
        pluginManager.callEvent(new PlayerJoinEvent(player));
    }

    public void tick() {
        world.tick();
        scheduler.tick();
    }

    public World getWorld() {
        return world;
    }

    public PluginManager getPluginManager() {
        return pluginManager;
    }

    public BukkitScheduler getScheduler() {
        return scheduler;
    }

    public ItemFactory getItemFactory() {
        return itemFactory;
    }

    public String getMinecraftVersion() {
        return minecraftVersion;
    }

    public Collection<? extends Player> getOnlinePlayers() {
        return List.copyOf(onlinePlayers);
    }

    /** Its remove() takes the recipe out of the server. */
    public Iterator<Recipe> recipeIterator() {
        return recipes.iterator();
    }

    /** Throws when another recipe already has the key. */
    public boolean addRecipe(Recipe recipe) {
        if (recipe instanceof Keyed keyed && recipes.stream().anyMatch(other -> other instanceof Keyed taken && taken.getKey().equals(keyed.getKey()))) {
            throw new IllegalStateException("A recipe is already registered as " + keyed.getKey());
        }
        return recipes.add(recipe);
    }

    public boolean removeRecipe(NamespacedKey key) {
        return recipes.removeIf(recipe -> recipe instanceof Keyed keyed && keyed.getKey().equals(key));
    }
}
