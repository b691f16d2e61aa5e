/*
 * Builds the server command tree for the reincarnation system and sends each subcommand to a
 * private handler that reads or changes one player's reincarnation state. Handlers fetch state in
 * a fixed order: first ReincarnationStateManager.get with the server, then the static getOrCreate
 * with a player UUID. Handlers that act on the caller reject non-player sources with a translated
 * failure and result 0. Every success path returns 1. Output is mostly translation keys, but the
 * form and talent listings build strings with section-sign color codes. The top-level /evolve and
 * /human shortcuts reuse the same handlers but attach no permission requirement.
 */
package com.github.mitetra.rebirthascreatures.command;

import com.github.mitetra.rebirthascreatures.entity.FormRegistry;
import com.github.mitetra.rebirthascreatures.entity.FormTier;
import com.github.mitetra.rebirthascreatures.entity.ReincarnationForm;
import com.github.mitetra.rebirthascreatures.reincarnation.ReincarnationHandler;
import com.github.mitetra.rebirthascreatures.reincarnation.ReincarnationState;
import com.github.mitetra.rebirthascreatures.reincarnation.ReincarnationStateManager;
import com.github.mitetra.rebirthascreatures.reincarnation.ReverseReincarnation;
import com.github.mitetra.rebirthascreatures.talent.Talent;
import com.github.mitetra.rebirthascreatures.talent.TalentRegistry;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;

import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Predicate;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.permissions.Permissions;

/** 注册 /rebirthascreatures 主命令及其子命令 */
public final class ReincarnationCommands {

    /**
     * Private constructor keeps the class from being instantiated; it is only a holder for static
     * command methods.
     */
    private ReincarnationCommands() {}

    /**
     * Registers three roots: the main tree, plus the /evolve and /human shortcuts. Under
     * Brigadier, a requirement on a root node hides that node and all its children from any source
     * that fails it. So every subcommand of the main tree needs gamemaster permission, while the
     * shortcuts need none.
     */
    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        // One shared predicate, used both on the main root and again inside the stricter
        // requirement on force.
        Predicate<CommandSourceStack> opOnly = source ->
                source.permissions().hasPermission(Permissions.COMMANDS_GAMEMASTER);

        // The merit node both executes on its own (showing the caller's merit) and has an add
        // branch. So the bare literal and the full add form resolve to different handlers.
        dispatcher.register(Commands.literal("rebirthascreatures")
                .requires(opOnly)
                // /rebirthascreatures status
                .then(Commands.literal("status")
                        .executes(ctx -> showStatus(ctx.getSource()))
                )
                // /rebirthascreatures merit
                .then(Commands.literal("merit")
                        .executes(ctx -> showMerit(ctx.getSource()))
                        // /rebirthascreatures merit add <player> <amount>
                        .then(Commands.literal("add")
                                .then(Commands.argument("target", EntityArgument.player())
                                        .then(Commands.argument("amount", IntegerArgumentType.integer())
                                                .executes(ctx -> addMerit(
                                                        ctx.getSource(),
                                                        EntityArgument.getPlayer(ctx, "target"),
                                                        IntegerArgumentType.getInteger(ctx, "amount")))
                                        )
                                )
                        )
                )
                // /rebirthascreatures forms
                .then(Commands.literal("forms")
                        .executes(ctx -> showForms(ctx.getSource()))
                )
                // /rebirthascreatures talents
                .then(Commands.literal("talents")
                        .executes(ctx -> showTalents(ctx.getSource()))
                )
                // /rebirthascreatures ranking
                .then(Commands.literal("ranking")
                        .executes(ctx -> showRanking(ctx.getSource()))
                )
                // /rebirthascreatures human
                .then(Commands.literal("human")
                        .executes(ctx -> returnToHuman(ctx.getSource()))
                )
                // /rebirthascreatures bless <player>
                .then(Commands.literal("bless")
                        .then(Commands.argument("target", EntityArgument.player())
                                .executes(ctx -> blessPlayer(
                                        ctx.getSource(),
                                        EntityArgument.getPlayer(ctx, "target")))
                        )
                )
                // /rebirthascreatures force <formId>
                .then(Commands.literal("force")
                        .requires(source -> source.isPlayer() && opOnly.test(source))
                        .then(Commands.argument("formId", StringArgumentType.word())
                                .suggests((ctx, builder) -> {
                                    // Suggests every registered form id, with no filtering by tier
                                    // or merit. Suggestions are only completions, so any single
                                    // word typed is still accepted and passed to forceReincarnate.
                                    for (ReincarnationForm form : FormRegistry.getAll().values()) {
                                        builder.suggest(form.id());
                                    }
                                    // Suggestions are gathered synchronously, so the returned
                                    // future is already complete.
                                    return builder.buildFuture();
                                })
                                .executes(ctx -> forceReincarnate(
                                        ctx.getSource(),
                                        StringArgumentType.getString(ctx, "formId")))
                        )
                )
                // /rebirthascreatures evolve confirm | cancel
                .then(Commands.literal("evolve")
                        .then(Commands.literal("confirm")
                                .executes(ctx -> confirmEvolution(ctx.getSource()))
                        )
                        .then(Commands.literal("cancel")
                                .executes(ctx -> cancelEvolution(ctx.getSource()))
                        )
                )
        );

        // /evolve 顶层快捷命令
        dispatcher.register(Commands.literal("evolve")
                .executes(ctx -> confirmEvolution(ctx.getSource()))
                .then(Commands.literal("cancel")
                        .executes(ctx -> cancelEvolution(ctx.getSource())))
        );

        // /human 顶层快捷命令
        dispatcher.register(Commands.literal("human")
                .executes(ctx -> returnToHuman(ctx.getSource()))
        );
    }

    /**
     * Prints a status sheet for the calling player: form with tier, alignment, merit, bond level,
     * reincarnation count, survival seconds, blessing charges, and the form's advantage and
     * weakness.
     */
    private static int showStatus(CommandSourceStack source) {
        if (!(source.getEntity() instanceof ServerPlayer player)) {
            source.sendFailure(Component.translatable("rebirthascreatures.command.player_only"));
            return 0;
        }

        // The returned manager is not kept. The call only runs before getOrCreate, matching the
        // order used by every handler here.
        ReincarnationStateManager.get(player.level().getServer());
        ReincarnationState data = ReincarnationStateManager.getOrCreate(player.getUUID());
        // The current form supplies the tier, alignment, advantage and weakness keys used in the
        // lines below.
        ReincarnationForm form = data.getCurrentForm();

        source.sendSuccess(() -> Component.translatable("rebirthascreatures.command.status_title"), false);
        source.sendSuccess(() -> Component.translatable("rebirthascreatures.command.current_form",
                Component.translatable(form.getTranslationKey()),
                Component.translatable(form.tier().getTranslationKey())), false);
        source.sendSuccess(() -> Component.translatable("rebirthascreatures.command.alignment",
                Component.translatable(form.alignment().getTranslationKey())), false);
        source.sendSuccess(() -> Component.translatable("rebirthascreatures.command.merit",
                data.getMerit()), false);
        source.sendSuccess(() -> Component.translatable("rebirthascreatures.command.bond_level",
                data.getBondLevel()), false);
        source.sendSuccess(() -> Component.translatable("rebirthascreatures.command.reincarnation_count",
                data.getReincarnationCount()), false);
        // Ticks become whole seconds at 20 ticks per second with integer division. For example,
        // 1250 ticks shows as 62, with the remainder dropped.
        source.sendSuccess(() -> Component.translatable("rebirthascreatures.command.survival_time",
                data.getCurrentFormSurvivalTicks() / 20), false);
        source.sendSuccess(() -> Component.translatable("rebirthascreatures.command.blessing_charges",
                data.getBlessingCharges()), false);
        source.sendSuccess(() -> Component.translatable("rebirthascreatures.command.advantage",
                Component.translatable(form.getAdvantageTranslationKey())), false);
        source.sendSuccess(() -> Component.translatable("rebirthascreatures.command.weakness",
                Component.translatable(form.getWeaknessTranslationKey())), false);

        return 1;
    }

    /**
     * Shows the caller's merit and, for each visible tier, whether that merit unlocks it.
     */
    private static int showMerit(CommandSourceStack source) {
        if (!(source.getEntity() instanceof ServerPlayer player)) {
            source.sendFailure(Component.translatable("rebirthascreatures.command.player_only"));
            return 0;
        }

        ReincarnationStateManager.get(player.level().getServer());
        ReincarnationState data = ReincarnationStateManager.getOrCreate(player.getUUID());
        int merit = data.getMerit();

        source.sendSuccess(() -> Component.translatable("rebirthascreatures.command.merit_title"), false);
        source.sendSuccess(() -> Component.translatable("rebirthascreatures.command.current_merit", merit), false);
        source.sendSuccess(() -> Component.translatable("rebirthascreatures.command.unlocked_tiers"), false);

        // Tiers appear in enum declaration order. HIDDEN is skipped, so its requirement is never
        // revealed here.
        for (FormTier t : FormTier.values()) {
            if (t == FormTier.HIDDEN) continue; // 隐藏形态不显示解锁状态
            // An unlocked tier gets a plain label; a locked tier's label includes the merit it
            // requires.
            Component status = t.isUnlocked(merit)
                    ? Component.translatable("rebirthascreatures.command.tier_unlocked")
                    : Component.translatable("rebirthascreatures.command.tier_locked",
                            t.getMeritRequirement());
            // The loop variable is effectively final per iteration, so each lambda captures its
            // own tier and status.
            source.sendSuccess(() -> Component.translatable("rebirthascreatures.command.tier_status",
                    Component.translatable(t.getTranslationKey()), status), false);
        }

        return 1;
    }

    /**
     * Operator command that changes another player's merit. IntegerArgumentType.integer() has no
     * bounds, so amount may be negative or zero and is passed straight to addMerit.
     */
    private static int addMerit(CommandSourceStack source, ServerPlayer target, int amount) {
        ReincarnationStateManager.get(target.level().getServer());
        ReincarnationState data = ReincarnationStateManager.getOrCreate(target.getUUID());
        // Merit is read both before and after addMerit, so the message reports the value actually
        // stored rather than old plus amount.
        int oldMerit = data.getMerit();
        data.addMerit(amount);
        int newMerit = data.getMerit();

        // Passing true lets the message also be broadcast to other operators and the server log.
        source.sendSuccess(() -> Component.translatable("rebirthascreatures.command.merit_added",
                target.getName(), amount, oldMerit, newMerit), true);

        // Runs after the merit change so the evolution check sees the new value.
        ReverseReincarnation.checkEvolutionOnMeritChange(target, data);
        return 1;
    }

    /**
     * Lists the registered form names per tier, colored by whether the caller's merit unlocks that
     * tier.
     */
    private static int showForms(CommandSourceStack source) {
        if (!(source.getEntity() instanceof ServerPlayer player)) {
            source.sendFailure(Component.translatable("rebirthascreatures.command.player_only"));
            return 0;
        }

        ReincarnationStateManager.get(player.level().getServer());
        ReincarnationState data = ReincarnationStateManager.getOrCreate(player.getUUID());
        int merit = data.getMerit();

        source.sendSuccess(() -> Component.translatable("rebirthascreatures.command.forms_title"), false);

        for (FormTier tier : FormTier.values()) {
            // HIDDEN always prints a placeholder line instead of its form names.
            if (tier == FormTier.HIDDEN) {
                source.sendSuccess(() -> Component.translatable("rebirthascreatures.command.hidden_forms"), false);
                continue;
            }

            var forms = FormRegistry.getByTier(tier);
            // A tier with no registered forms produces no line at all.
            if (forms.isEmpty()) continue;

            boolean unlocked = tier.isUnlocked(merit);
            // In Minecraft formatting, §a is green (unlocked) and §c is red (locked).
            String color = unlocked ? "§a" : "§c";
            // Form names are flattened with getString so they can be joined. Three forms give "A,
            // B, C", one form gives just its name, and the orElse only covers an empty stream.
            String formList = forms.stream()
                    .map(f -> Component.translatable(f.getTranslationKey()).getString())
                    .reduce((a, b) -> a + ", " + b)
                    .orElse("");

            // §r resets the color after the bracketed tier name, so the form list is shown
            // unstyled.
            String display = color + "[" + Component.translatable(tier.getTranslationKey()).getString()
                    + "]§r " + formList;
            source.sendSuccess(() -> Component.literal(display), false);
        }

        return 1;
    }

    /**
     * Lists every registered talent with one of three states: unlocked, affordable but not yet
     * unlocked, or locked with its merit cost. Each talent is followed by a description line.
     */
    private static int showTalents(CommandSourceStack source) {
        if (!(source.getEntity() instanceof ServerPlayer player)) {
            source.sendFailure(Component.translatable("rebirthascreatures.command.player_only"));
            return 0;
        }

        ReincarnationStateManager.get(player.level().getServer());
        ReincarnationState data = ReincarnationStateManager.getOrCreate(player.getUUID());

        source.sendSuccess(() -> Component.translatable("rebirthascreatures.command.talents_title"), false);

        for (Talent talent : TalentRegistry.getAll().values()) {
            boolean unlocked = data.isTalentUnlocked(talent.id());
            // Affordability compares merit only. With merit 50, a talent costing 50 shows as
            // can-unlock and one costing 51 shows as locked.
            boolean canUnlock = data.getMerit() >= talent.meritRequirement();

            // Unlocked takes priority: an unlocked talent never shows the can-unlock or cost text,
            // whatever the merit.
            Component status = unlocked
                    ? Component.translatable("rebirthascreatures.command.talent_unlocked")
                    : canUnlock
                            ? Component.translatable("rebirthascreatures.command.talent_can_unlock")
                            : Component.translatable("rebirthascreatures.command.talent_locked",
                                    talent.meritRequirement());

            // Ultimate talents get a translated prefix; others get an empty component, so the same
            // append chain serves both.
            Component ultimate = talent.isUltimate()
                    ? Component.translatable("rebirthascreatures.command.talent_ultimate")
                    : Component.empty();

            // copy() returns a MutableComponent that append can be called on, leaving the captured
            // ultimate component itself unchanged.
            source.sendSuccess(() -> ultimate.copy()
                    .append(Component.translatable(talent.getTranslationKey()))
                    .append("§r ")
                    .append(status), false);
            // The description is inserted as a literal, not a translation key, indented and shown
            // in gray via §7.
            source.sendSuccess(() -> Component.literal("  §7" + talent.description()), false);
        }

        return 1;
    }

    /**
     * Ranks the ten highest-merit records stored on the server. There is no player check here, so
     * it also works from the console.
     */
    private static int showRanking(CommandSourceStack source) {
        ReincarnationStateManager.get(source.getServer());
        var allData = ReincarnationStateManager.getAllStates();

        // Sorts by merit descending and keeps at most ten entries. For example, merits 5, 40 and
        // 12 come out as 40, 12, 5; a store with three records yields three rows.
        List<Map.Entry<UUID, ReincarnationState>> sorted = allData.entrySet().stream()
                .sorted(Comparator.comparingInt((Map.Entry<UUID, ReincarnationState> e) -> e.getValue().getMerit()).reversed())
                .limit(10)
                .toList();

        source.sendSuccess(() -> Component.translatable("rebirthascreatures.command.ranking_title"), false);

        for (int i = 0; i < sorted.size(); i++) {
            var entry = sorted.get(i);
            int rank = i + 1;
            // Only online players can be named. An offline UUID gets the translated offline
            // placeholder, so several offline entries show the same label.
            String playerName = source.getServer().getPlayerList()
                    .getPlayer(entry.getKey()) != null
                    ? source.getServer().getPlayerList().getPlayer(entry.getKey()).getName().getString()
                    : Component.translatable("rebirthascreatures.command.offline_player").getString();
            int merit = entry.getValue().getMerit();
            int count = entry.getValue().getReincarnationCount();

            source.sendSuccess(() -> Component.translatable("rebirthascreatures.command.ranking_entry",
                    rank, playerName, merit, count), false);
        }

        // The no-data line is printed only when no records exist, after the title.
        if (sorted.isEmpty()) {
            source.sendSuccess(() -> Component.translatable("rebirthascreatures.command.no_data"), false);
        }

        return 1;
    }

    /**
     * Delegates entirely to the handler; its boolean result maps to 1 or 0.
     */
    private static int returnToHuman(CommandSourceStack source) {
        if (!(source.getEntity() instanceof ServerPlayer player)) {
            source.sendFailure(Component.translatable("rebirthascreatures.command.player_only"));
            return 0;
        }

        return ReincarnationHandler.returnToHuman(player) ? 1 : 0;
    }

    /**
     * Gives one blessing charge to another player. The caller must be a player and must not be the
     * target; the check is by reference, which works because both refer to the same online
     * ServerPlayer instance.
     */
    private static int blessPlayer(CommandSourceStack source, ServerPlayer target) {
        if (!(source.getEntity() instanceof ServerPlayer player)) {
            source.sendFailure(Component.translatable("rebirthascreatures.command.player_only"));
            return 0;
        }

        if (player == target) {
            source.sendFailure(Component.translatable("rebirthascreatures.command.cannot_bless_self"));
            return 0;
        }

        // Unlike the other handlers, this one keeps the manager so it can mark the data as
        // changed.
        ReincarnationStateManager manager = ReincarnationStateManager.get(player.level().getServer());
        ReincarnationState targetData = ReincarnationStateManager.getOrCreate(target.getUUID());
        targetData.addBlessingCharge();
        // setDirty flags the saved data so the added charge is written on the next save.
        manager.setDirty();

        source.sendSuccess(() -> Component.translatable("rebirthascreatures.command.blessing_success",
                target.getName()), false);
        // The target is told who blessed them, separately from the confirmation sent to the
        // caller.
        target.sendSystemMessage(Component.translatable("rebirthascreatures.command.blessing_received",
                player.getName()));

        return 1;
    }

    /**
     * Requires a player source and always returns 1; whether formId names a real form is left to
     * the handler.
     */
    private static int forceReincarnate(CommandSourceStack source, String formId) {
        if (!(source.getEntity() instanceof ServerPlayer player)) {
            source.sendFailure(Component.translatable("rebirthascreatures.command.player_only"));
            return 0;
        }

        ReincarnationHandler.forceReincarnate(player, formId);
        return 1;
    }

    // ==================== 进化命令 ====================

    private static int confirmEvolution(CommandSourceStack source) {
        // Evolution can only be confirmed by a player, whether through the main tree or the
        // /evolve shortcut.
        if (!(source.getEntity() instanceof ServerPlayer player)) {
            source.sendFailure(Component.translatable("rebirthascreatures.command.player_only"));
            return 0;
        }
        ReincarnationStateManager.get(player.level().getServer());
        ReincarnationState data = ReincarnationStateManager.getOrCreate(player.getUUID());
        // Only an active survival tick value of exactly -1 lets evolution go ahead. Any other
        // value, such as 0 or 300, reports that evolution is not ready and returns 0.
        if (data.getActiveSurvivalTicks() != -1) {
            source.sendFailure(Component.translatable("rebirthascreatures.message.evolution_not_ready"));
            return 0;
        }
        ReverseReincarnation.doEvolve(player, data);
        return 1;
    }

    /**
     * Cancelling has no readiness check: it calls cancelEvolve and always reports cancellation and
     * returns 1 for a player source.
     */
    private static int cancelEvolution(CommandSourceStack source) {
        if (!(source.getEntity() instanceof ServerPlayer player)) {
            source.sendFailure(Component.translatable("rebirthascreatures.command.player_only"));
            return 0;
        }
        ReincarnationStateManager.get(player.level().getServer());
        ReincarnationState data = ReincarnationStateManager.getOrCreate(player.getUUID());
        ReverseReincarnation.cancelEvolve(data);
        source.sendSuccess(() -> Component.translatable("rebirthascreatures.message.evolution_cancelled"), false);
        return 1;
    }
}
