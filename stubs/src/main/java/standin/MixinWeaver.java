// Stand-in for Fabric Loader's mixin bootstrap: applies the mixin configs that each fabric.mod.json lists to the stand-in classes in target/classes.
package standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

import net.fabricmc.loader.api.FabricLoader;

import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.Mixins;
import org.spongepowered.asm.mixin.transformer.IMixinTransformer;

/**
 * Where Fabric Loader applies mixins as each class loads, this weaves them ahead of time: it
 * registers every listed mixin config for the client side, then rewrites changed class files under
 * the given folder in place, skipping the mixin classes themselves and classes already carrying
 * the merged-mixin marker.
 */
public final class MixinWeaver {
    private static final String MERGED = "Lorg/spongepowered/asm/mixin/transformer/meta/MixinMerged;";

    public static void main(String[] args) throws Exception {
        Path classes = Path.of(args[0]);
        MixinBootstrap.init();
        List<String> mixinPackages = new ArrayList<>();
        for (JsonObject mod : FabricLoader.mods()) {
            if (!mod.has("mixins")) continue;
            for (JsonElement config : mod.getAsJsonArray("mixins")) {
                Mixins.addConfiguration(config.getAsString());
                try (InputStream in = MixinWeaver.class.getClassLoader().getResourceAsStream(config.getAsString())) {
                    mixinPackages.add(JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8))
                            .getAsJsonObject().get("package").getAsString() + ".");
                }
            }
        }
        MixinEnvironment.getDefaultEnvironment().setSide(MixinEnvironment.Side.CLIENT);
        Method gotoPhase = MixinEnvironment.class.getDeclaredMethod("gotoPhase", MixinEnvironment.Phase.class);
        gotoPhase.setAccessible(true);
        gotoPhase.invoke(null, MixinEnvironment.Phase.DEFAULT);
        IMixinTransformer transformer = (IMixinTransformer) StandinMixinService.transformerFactory.createTransformer();

        List<Path> files;
        try (Stream<Path> walk = Files.walk(classes)) {
            files = walk.filter(p -> p.toString().endsWith(".class")).toList();
        }
        Map<Path, byte[]> changed = new LinkedHashMap<>();
        for (Path file : files) {
            byte[] bytes = Files.readAllBytes(file);
            String name = classes.relativize(file).toString().replace(java.io.File.separatorChar, '.').replaceAll("\\.class$", "");
            if (mixinPackages.stream().anyMatch(name::startsWith) || new String(bytes, StandardCharsets.ISO_8859_1).contains(MERGED)) continue;
            byte[] woven = transformer.transformClassBytes(name, name, bytes);
            if (woven != bytes && !java.util.Arrays.equals(woven, bytes)) changed.put(file, woven);
        }
        for (Map.Entry<Path, byte[]> e : changed.entrySet()) {
            Files.write(e.getKey(), e.getValue());
            System.out.println("[mixin] woven " + classes.relativize(e.getKey()));
        }
    }
}
