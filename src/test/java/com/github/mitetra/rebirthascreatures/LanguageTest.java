/*
 * Keeps en_us.json in step with the code. It collects every translation key written as a literal
 * in the main sources, plus the keys the registries build for forms, tiers, alignments and
 * talents. That set must equal the JSON's keys exactly, so both a missing and an unused
 * translation fail.
 */
package com.github.mitetra.rebirthascreatures;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.github.mitetra.rebirthascreatures.entity.EntityAlignment;
import com.github.mitetra.rebirthascreatures.entity.FormRegistry;
import com.github.mitetra.rebirthascreatures.entity.FormTier;
import com.github.mitetra.rebirthascreatures.entity.ReincarnationForm;
import com.github.mitetra.rebirthascreatures.talent.Talent;
import com.github.mitetra.rebirthascreatures.talent.TalentRegistry;
import com.google.gson.JsonParser;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Set;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;

class LanguageTest {

    @Test
    void everyKeyTheCodeUsesIsInEnUs() throws Exception {
        Set<String> used = new TreeSet<>();
        // Matches quoted literals starting with rebirthascreatures., key. or item. The final
        // character cannot be a dot, so prefix literals ending in "." are not captured.
        Pattern literal = Pattern.compile("\"((?:rebirthascreatures|key|item)\\.[a-z_.0-9]+[a-z0-9_])\"");
        // The sources are found through the basedir system property, which defaults to "..".
        try (Stream<Path> files = Files.walk(Path.of(System.getProperty("basedir", ".."), "src/main/java"))) {
            for (Path file : files.filter(f -> f.toString().endsWith(".java")).toList()) {
                Matcher m = literal.matcher(Files.readString(file));
                while (m.find()) used.add(m.group(1));
            }
        }
        // The config file name matches the pattern but is not a translation key.
        used.remove("rebirthascreatures.json");
        for (ReincarnationForm form : FormRegistry.getAll().values()) {
            used.addAll(Set.of(form.getTranslationKey(), form.getAdvantageTranslationKey(), form.getWeaknessTranslationKey()));
        }
        for (FormTier tier : FormTier.values()) used.add(tier.getTranslationKey());
        for (EntityAlignment alignment : EntityAlignment.values()) used.add(alignment.getTranslationKey());
        for (Talent talent : TalentRegistry.getAll().values()) used.add(talent.getTranslationKey());
        // The set is a union, so these two hand-added keys are counted whether or not they appear
        // as literals.
        used.add("item.rebirthascreatures.reincarnation_blessing");
        used.add("key.category.rebirthascreatures.rebirthascreatures");

        Set<String> translated;
        try (InputStreamReader in = new InputStreamReader(getClass().getResourceAsStream(
                "/assets/rebirthascreatures/lang/en_us.json"), StandardCharsets.UTF_8)) {
            translated = new TreeSet<>(JsonParser.parseReader(in).getAsJsonObject().keySet());
        }
        assertEquals(used, translated);
    }
}
