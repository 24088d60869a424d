/*
 * Keeps an item's lore from before its skin inside persistent data. It is stored as a JSON array
 * of Adventure JSON strings, together with a presence flag and a format version. snapshotIfMissing
 * writes the snapshot once, readSnapshot and restoreSnapshot read it back, and clearSnapshot
 * removes all three keys. Every reader checks the presence flag first, so stored JSON without the
 * flag is ignored.
 */
package it.welronix.coretoolsx.item;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import it.welronix.coretoolsx.CoreToolsXPlugin;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.gson.GsonComponentSerializer;

import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.persistence.PersistentDataType;

public final class OriginalLoreService {
    /**
     * Stored under loreSnapshotVersion; no code here reads it back.
     */
    private static final int SNAPSHOT_VERSION = 1;
    private static final Gson GSON = new Gson();
    private static final GsonComponentSerializer SERIALIZER = GsonComponentSerializer.gson();
    private static final Type JSON_LIST_TYPE = new TypeToken<List<String>>() {}.getType();

    private final CoreToolsXPlugin plugin;
    private final CoreToolsKeys keys;

    public OriginalLoreService(CoreToolsXPlugin plugin, CoreToolsKeys keys) {
        this.plugin = plugin;
        this.keys = keys;
    }

    public boolean hasSnapshot(ItemMeta meta) {
        return Boolean.TRUE.equals(meta.getPersistentDataContainer().get(keys.originalLorePresent(), PersistentDataType.BOOLEAN));
    }

    /**
     * Returns true only when it writes a snapshot. An existing snapshot is never overwritten. An
     * item with no lore still gets the flag and "[]", which separates "had no lore" from "never
     * snapshotted".
     */
    public boolean snapshotIfMissing(ItemMeta meta) {
        if (hasSnapshot(meta)) {
            return false;
        }
        List<Component> lore = meta.lore() == null ? List.of() : List.copyOf(meta.lore());
        PersistentDataContainer pdc = meta.getPersistentDataContainer();
        pdc.set(keys.originalLorePresent(), PersistentDataType.BOOLEAN, true);
        pdc.set(keys.originalLoreJson(), PersistentDataType.STRING, serialize(lore));
        pdc.set(keys.loreSnapshotVersion(), PersistentDataType.INTEGER, SNAPSHOT_VERSION);
        return true;
    }

    public List<Component> readSnapshot(ItemMeta meta) {
        PersistentDataContainer pdc = meta.getPersistentDataContainer();
        if (!hasSnapshot(meta)) {
            return List.of();
        }
        String raw = pdc.get(keys.originalLoreJson(), PersistentDataType.STRING);
        if (raw == null || raw.isBlank()) {
            return List.of();
        }
        // Malformed JSON or a malformed component is logged, and the item is treated as having no
        // original lore instead of failing the caller.
        try {
            return deserialize(raw);
        } catch (JsonSyntaxException | IllegalArgumentException ex) {
            plugin.getLogger().warning("Invalid CoreToolsX original_lore_json on item: " + ex.getMessage());
            return List.of();
        }
    }

    public void restoreSnapshot(ItemMeta meta) {
        if (!hasSnapshot(meta)) {
            return;
        }
        List<Component> lore = readSnapshot(meta);
        // An empty or unreadable snapshot removes the lore entirely.
        meta.lore(lore.isEmpty() ? null : lore);
    }

    /**
     * Only the snapshot keys are removed; the lore currently on the meta is left as it is.
     */
    public void clearSnapshot(ItemMeta meta) {
        PersistentDataContainer pdc = meta.getPersistentDataContainer();
        pdc.remove(keys.originalLorePresent());
        pdc.remove(keys.originalLoreJson());
        pdc.remove(keys.loreSnapshotVersion());
    }

    /**
     * Each line is serialized to its own JSON string, and the list of strings is then written as a
     * JSON array. Two lore lines become an array of two strings.
     */
    static String serialize(List<Component> lore) {
        List<String> jsonLines = lore.stream()
                .map(SERIALIZER::serialize)
                .toList();
        return GSON.toJson(jsonLines);
    }

    static List<Component> deserialize(String raw) {
        List<String> jsonLines = GSON.fromJson(raw, JSON_LIST_TYPE);
        // A stored "null" or "[]" both give an empty lore list.
        if (jsonLines == null || jsonLines.isEmpty()) {
            return List.of();
        }
        List<Component> components = new ArrayList<>(jsonLines.size());
        for (String jsonLine : jsonLines) {
            components.add(SERIALIZER.deserialize(jsonLine));
        }
        return components;
    }
}
