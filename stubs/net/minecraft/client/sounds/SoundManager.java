/*
 * Stand-in for Minecraft's SoundManager: no sound device, so it logs each sound played, resolved as
 * the game would against the assets' sounds.json and sound files (vanilla sounds are the game's own
 * and taken as present), and keeps the sounds playing until stopped.
 */
package net.minecraft.client.sounds;

import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.google.gson.JsonParser;

import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.resources.Identifier;
import net.minecraft.sounds.SoundSource;

public class SoundManager {
    public final List<String> log = new ArrayList<>();
    public final List<SimpleSoundInstance> playing = new ArrayList<>();
    private final Map<Identifier, Boolean> found = new HashMap<>();
    public void play(SimpleSoundInstance sound) { played(sound.event.location()); playing.add(sound); }
    public void stop(SimpleSoundInstance sound) { playing.remove(sound); }
    public void stop(Identifier id, SoundSource source) { playing.removeIf(s -> s.event.location().equals(id)); }
    public void played(Identifier id) { log.add(found.computeIfAbsent(id, SoundManager::resolves) ? id.toString() : "missing sound " + id); }
    private static boolean resolves(Identifier id) {
        if (id.namespace().equals("minecraft")) return true;
        var index = SoundManager.class.getClassLoader().getResourceAsStream("assets/" + id.namespace() + "/sounds.json");
        if (index == null) return false;
        try (var in = new InputStreamReader(index)) {
            var entry = new JsonParser().parse(in).getAsJsonObject().getAsJsonObject(id.path());
            if (entry == null) return false;
            for (var file : entry.getAsJsonArray("sounds")) {
                String[] name = file.getAsString().split(":", 2);
                if (!new Identifier(name[0], name[1]).exists("sounds/", ".ogg")) return false;
            }
            return true;
        } catch (java.io.IOException e) { return false; }
    }
}
