// Stand-in for Brigadier's Suggestions: the completions offered.
package com.mojang.brigadier.suggestion;

import java.util.List;

/**
 * Plain strings; Brigadier's holds a range and Suggestion objects.
 */
public record Suggestions(List<String> texts) {}
