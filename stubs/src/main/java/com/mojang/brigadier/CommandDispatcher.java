// Stand-in for Brigadier's CommandDispatcher: parses a command word by word down the registered tree and runs it.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.ArgumentBuilder;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CommandDispatcher<S> {
    private final List<ArgumentBuilder<S, ?>> roots = new ArrayList<>();

    /**
     * Appends a separate root and returns nothing, whereas Brigadier merges the command into one
     * tree and returns the built node.
     */
    public void register(LiteralArgumentBuilder<S> command) {
        roots.add(command);
    }

    public int execute(String input, S source) throws CommandSyntaxException {
        Map<String, Object> args = new HashMap<>();
        List<ArgumentBuilder<S, ?>> children = roots;
        ArgumentBuilder<S, ?> node = null;
        // Each argument gets exactly one space-separated word, whereas Brigadier gives argument
        // types a reader that can take quoted or greedy text spanning spaces.
        for (String word : input.trim().split(" +")) {
            node = match(children, word, source, args);
            children = node.getArguments();
        }
        if (node == null || node.getCommand() == null) throw unknown(input);
        return node.getCommand().run(new CommandContext<>(source, args));
    }

    /** The completions for the last (possibly empty) word of a partial command. */
    public List<String> getCompletionSuggestions(String input, S source) throws CommandSyntaxException {
        // Takes the raw string and returns plain texts at once, unlike Brigadier, which takes
        // ParseResults and returns a CompletableFuture of Suggestions.
        String[] words = input.split(" ", -1);
        Map<String, Object> args = new HashMap<>();
        List<ArgumentBuilder<S, ?>> children = roots;
        for (int i = 0; i < words.length - 1; i++) {
            children = match(children, words[i], source, args).getArguments();
        }
        String last = words[words.length - 1];
        List<String> out = new ArrayList<>();
        for (ArgumentBuilder<S, ?> child : children) {
            if (!child.getRequirement().test(source)) continue;
            if (child instanceof LiteralArgumentBuilder<?> literal && literal.getLiteral().startsWith(last)) {
                out.add(literal.getLiteral());
            } else if (child instanceof RequiredArgumentBuilder<?, ?> && required(child).getSuggestionsProvider() != null) {
                out.addAll(required(child).getSuggestionsProvider().getSuggestions(new CommandContext<>(source, args),
                        new SuggestionsBuilder(last)).join().texts());
            }
        }
        return out;
    }

    private ArgumentBuilder<S, ?> match(List<ArgumentBuilder<S, ?>> children, String word, S source,
                                        Map<String, Object> args) throws CommandSyntaxException {
        for (ArgumentBuilder<S, ?> child : children) {
            if (child instanceof LiteralArgumentBuilder<?> literal && literal.getLiteral().equals(word)
                    && child.getRequirement().test(source)) {
                return child;
            }
        }
        CommandSyntaxException error = null;
        for (ArgumentBuilder<S, ?> child : children) {
            if (child instanceof RequiredArgumentBuilder<?, ?> && child.getRequirement().test(source)) {
                RequiredArgumentBuilder<S, ?> arg = required(child);
                try {
                    args.put(arg.getName(), arg.getType().parse(word));
                    return child;
                } catch (CommandSyntaxException e) {
                    error = e;
                }
            }
        }
        throw error != null ? error : unknown(word);
    }

    @SuppressWarnings("unchecked")
    private static <S> RequiredArgumentBuilder<S, ?> required(ArgumentBuilder<S, ?> node) {
        return (RequiredArgumentBuilder<S, ?>) node;
    }

    private static CommandSyntaxException unknown(String input) {
        return new CommandSyntaxException("Unknown or incomplete command: " + input);
    }
}
