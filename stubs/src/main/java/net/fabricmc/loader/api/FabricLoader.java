// Stand-in for Fabric Loader: finds fabric.mod.json on the classpath and calls the mods' entrypoints.
package net.fabricmc.loader.api;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.ModInitializer;
import net.minecraft.network.chat.MutableComponent;

public final class FabricLoader {
    private static final FabricLoader INSTANCE = new FabricLoader();

    private FabricLoader() {}

    public static FabricLoader getInstance() {
        return INSTANCE;
    }

    public Path getConfigDir() {
        return Path.of("config").toAbsolutePath();
    }

    /** Reads every fabric.mod.json, loads each mod's en_us.json, then calls the "main" and then the "client" entrypoints. */
    public void launch() throws ReflectiveOperationException, IOException {
        ClassLoader loader = FabricLoader.class.getClassLoader();
        List<JsonObject> mods = mods();
        for (JsonObject mod : mods) {
            // Fabric Loader itself loads no language files; here each mod's en_us.json is read
            // from the classpath before any entrypoint runs.
            try (InputStream lang = loader.getResourceAsStream("assets/" + mod.get("id").getAsString() + "/lang/en_us.json")) {
                if (lang != null) MutableComponent.loadLanguage(lang);
            }
        }
        for (JsonObject mod : mods) {
            for (Object entrypoint : entrypoints(mod, "main")) ((ModInitializer) entrypoint).onInitialize();
        }
        for (JsonObject mod : mods) {
            for (Object entrypoint : entrypoints(mod, "client")) ((ClientModInitializer) entrypoint).onInitializeClient();
        }
    }

    /** Every fabric.mod.json on the classpath (the weaver takes the mixin configs from them too). */
    public static List<JsonObject> mods() throws IOException {
        List<JsonObject> mods = new ArrayList<>();
        for (URL url : Collections.list(FabricLoader.class.getClassLoader().getResources("fabric.mod.json"))) {
            try (InputStream in = url.openStream()) {
                mods.add(JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject());
            }
        }
        return mods;
    }

    private static List<Object> entrypoints(JsonObject mod, String name) throws ReflectiveOperationException {
        List<Object> out = new ArrayList<>();
        JsonObject all = mod.getAsJsonObject("entrypoints");
        if (all == null || !all.has(name)) return out;
        for (JsonElement className : all.getAsJsonArray(name)) {
            // Accepts only plain class names built with a no-argument constructor; Fabric also
            // takes entrypoint objects with an adapter and value.
            out.add(Class.forName(className.getAsString()).getDeclaredConstructor().newInstance());
        }
        return out;
    }
}
