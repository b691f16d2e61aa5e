/*
 * Stores each player's reincarnation state inside the player's own save data under a
 * "rebirthascreatures" child and restores it when that data is read. Both hooks run at RETURN of
 * the vanilla save and load methods and do nothing on the client. They reach the shared per-UUID
 * state by calling ReincarnationStateManager.get(server) before the static getOrCreate. Loading
 * drops state that came from a world with a different seed. It also clears per-entity runtime
 * values so form effects are applied again to the new player entity.
 */
package com.github.mitetra.rebirthascreatures.mixin;

import com.github.mitetra.rebirthascreatures.reincarnation.ReincarnationState;
import com.github.mitetra.rebirthascreatures.reincarnation.ReincarnationStateManager;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.Optional;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(ServerPlayer.class)
public abstract class ServerPlayerMixin {

    @Inject(method = "addAdditionalSaveData", at = @At("RETURN"))
    private void reincarnation$saveState(ValueOutput output, CallbackInfo ci) {
        ServerPlayer player = (ServerPlayer) (Object) this;
        if (player.level().isClientSide()) return;

        // The returned manager is not kept here; the call comes before getOrCreate, as it does in
        // the load hook and the blessing item.
        ReincarnationStateManager.get(player.level().getServer());
        ReincarnationState state = ReincarnationStateManager.getOrCreate(player.getUUID());

        ValueOutput data = output.child("rebirthascreatures");
        data.putString("currentForm", state.getCurrentFormId());
        data.putInt("merit", state.getMerit());
        data.putInt("reincarnationCount", state.getReincarnationCount());
        data.putString("lastForm", state.getLastFormId());
        data.putString("secondLastForm", state.getSecondLastFormId());
        data.putBoolean("hasDiedOnce", state.hasDiedOnce());
        data.putInt("blessingCharges", state.getBlessingCharges());
        data.putBoolean("evolutionPending", state.isEvolutionPending());

        // Talents are saved as one comma-joined string, for example {"a","b"} becomes "a,b".
        // Nothing is written when there are none, and the load hook splits the string on commas
        // again.
        if (!state.getUnlockedTalents().isEmpty()) {
            data.putString("unlockedTalents", String.join(",", state.getUnlockedTalents()));
        }

        // The bondData child is only written when there is at least one entry, and each form id
        // becomes an int key.
        if (!state.getBondData().isEmpty()) {
            ValueOutput bond = data.child("bondData");
            for (Map.Entry<String, Integer> e : state.getBondData().entrySet()) {
                bond.putInt(e.getKey(), e.getValue());
            }
        }
    }

    @Inject(method = "readAdditionalSaveData", at = @At("RETURN"))
    private void reincarnation$loadState(ValueInput input, CallbackInfo ci) {
        ServerPlayer player = (ServerPlayer) (Object) this;
        if (player.level().isClientSide()) return;

        ReincarnationStateManager.get(player.level().getServer());
        ReincarnationState state = ReincarnationStateManager.getOrCreate(player.getUUID());

        Optional<ValueInput> childOpt = input.child("rebirthascreatures");
        // A save with no child, such as a new player, leaves the in-memory state exactly as it
        // was, seed included.
        if (childOpt.isEmpty()) return;

        ValueInput data = childOpt.get();
        // 存档属于当前世界：先清除从其他世界带来的状态
        long seed = player.level().getServer().overworld().getSeed();
        if (state.getWorldSeed() != seed) state.resetToInitial();
        state.setWorldSeed(seed);
        // The fallbacks "human", 0, "" and false apply to each field missing from an otherwise
        // present record.
        state.setCurrentFormId(data.getStringOr("currentForm", "human"));
        state.setMerit(data.getIntOr("merit", 0));

        // reincarnationCount is written reflectively; failures are ignored
        try {
            // The lookup uses the declared field name in ReincarnationState. If that lookup or the
            // write throws, the in-memory count stays as it was.
            Field countField = ReincarnationState.class.getDeclaredField("reincarnationCount");
            countField.setAccessible(true);
            countField.setInt(state, data.getIntOr("reincarnationCount", 0));
        } catch (Exception ignored) {}

        state.setLastFormId(data.getStringOr("lastForm", ""));
        state.setSecondLastFormId(data.getStringOr("secondLastForm", ""));
        state.setHasDiedOnce(data.getBooleanOr("hasDiedOnce", false));
        state.setBlessingCharges(data.getIntOr("blessingCharges", 0));
        state.setEvolutionPending(data.getBooleanOr("evolutionPending", false));

        // Empty pieces from doubled or trailing commas are skipped.
        String talents = data.getStringOr("unlockedTalents", "");
        if (!talents.isEmpty()) {
            for (String t : talents.split(",")) {
                if (!t.isEmpty()) state.unlockTalent(t);
            }
        }

        Optional<ValueInput> bondOpt = data.child("bondData");
        if (bondOpt.isPresent()) {
            ValueInput bond = bondOpt.get();
            // Only bond counts stored under these ids are restored. getInt gives an empty Optional
            // for absent keys, and those are left alone.
            for (String key : new String[]{"chicken", "cow", "sheep", "pig", "zombie", "skeleton", "spider",
                    "fox", "wolf", "creeper", "stray", "villager", "bat", "enderman", "phantom", "wither_skeleton",
                    "ghast", "mooshroom"}) {
                Optional<Integer> count = bond.getInt(key);
                if (count.isPresent()) {
                    state.getBondData().put(key, count.get());
                }
            }
        }

        // These three resets run on every successful load: survival time restarts at 0, and
        // markAttributesDirty flags the form's attributes to be applied again to this entity.
        state.setCurrentFormSurvivalTicks(0);
        state.markAttributesDirty();
        state.setLastAppliedBondLevel(-1); // 新的玩家实体需要重新应用羁绊加成
    }
}
