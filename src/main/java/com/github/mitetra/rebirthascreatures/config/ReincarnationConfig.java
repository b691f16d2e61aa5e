package com.github.mitetra.rebirthascreatures.config;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;

import net.fabricmc.loader.api.FabricLoader;

public class ReincarnationConfig {
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    /**
     * Resolved when the class is first loaded, so the Fabric loader must already be running at
     * that point.
     */
    private static final File CONFIG_FILE = FabricLoader.getInstance().getConfigDir().resolve("rebirthascreatures.json").toFile();

    private static ReincarnationConfig instance;

    /**
     * Gson uses these field names as JSON keys. Renaming one makes existing files fall back to
     * that field's default.
     */
    private boolean showHeldItemsWhenTransformed = true;
    private int cooldownBarOffsetX = 4;  // 向右偏移4像素
    private int cooldownBarOffsetY = -11;  // 向上偏移11像素

    public int getCooldownBarOffsetX() {
        return cooldownBarOffsetX;
    }

    public void setCooldownBarOffsetX(int offset) {
        this.cooldownBarOffsetX = offset;
        // Every setter rewrites the whole file at once.
        save();
    }

    public int getCooldownBarOffsetY() {
        return cooldownBarOffsetY;
    }

    public void setCooldownBarOffsetY(int offset) {
        this.cooldownBarOffsetY = offset;
        save();
    }

    public boolean isShowHeldItemsWhenTransformed() {
        return showHeldItemsWhenTransformed;
    }

    public void setShowHeldItemsWhenTransformed(boolean showHeldItemsWhenTransformed) {
        this.showHeldItemsWhenTransformed = showHeldItemsWhenTransformed;
        save();
    }

    public void toggleShowHeldItemsWhenTransformed() {
        this.showHeldItemsWhenTransformed = !this.showHeldItemsWhenTransformed;
        save();
    }

    public static ReincarnationConfig getInstance() {
        if (instance == null) {
            instance = load();
        }
        return instance;
    }

    private static ReincarnationConfig load() {
        if (CONFIG_FILE.exists()) {
            try (FileReader reader = new FileReader(CONFIG_FILE)) {
                ReincarnationConfig config = GSON.fromJson(reader, ReincarnationConfig.class);
                // A null result, such as from an empty file, falls through to the defaults, which
                // are then written over the file.
                if (config != null) {
                    return config;
                }
            } catch (Exception e) {
                // Use defaults, without saving them over the user's file
                return new ReincarnationConfig();
            }
        }

        ReincarnationConfig config = new ReincarnationConfig();
        config.save();
        return config;
    }

    private void save() {
        try {
            // Save failures are ignored, so the in-memory value changes even when the file does
            // not.
            CONFIG_FILE.getParentFile().mkdirs();
            try (FileWriter writer = new FileWriter(CONFIG_FILE)) {
                GSON.toJson(this, writer);
            }
        } catch (Exception e) {
            // Ignore save errors
        }
    }
}
