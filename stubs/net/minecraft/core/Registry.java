/* Stand-in for Minecraft's registry: entries by identifier, both ways. */
package net.minecraft.core;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.function.Function;

import net.minecraft.resources.Identifier;

public class Registry<T> {
    private final Map<Identifier, T> entries = new LinkedHashMap<>();
    private final Function<T, Identifier> key;
    public Registry(Function<T, Identifier> key) { this.key = key; }
    public T register(T entry) { entries.put(key.apply(entry), entry); return entry; }
    /**
     * Keys unregistered entries too; the game's registry gives null for them.
     */
    public Identifier getKey(T entry) { return key.apply(entry); }
    public Optional<T> getOptional(Identifier id) { return Optional.ofNullable(entries.get(id)); }
}
