// Stand-in for Minecraft's integrated server: players joining, leaving, dying and respawning, commands, ticks and player saves.
package net.minecraft.server;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonParser;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.UUID;

import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.entity.event.v1.ServerPlayerEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.minecraft.client.Minecraft;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

public class MinecraftServer {
    private final Path worldDir;
    private final ServerLevel overworld;
    private final PlayerList playerList = new PlayerList();
    private final CommandDispatcher<CommandSourceStack> commands = new CommandDispatcher<>();
    private int tickCount;

    /** Starts a server on a world folder with a seed; mods register their commands now. */
    public MinecraftServer(Path worldDir, long seed) {
        this.worldDir = worldDir;
        this.overworld = new ServerLevel(this, seed);
        for (CommandRegistrationCallback listener : CommandRegistrationCallback.EVENT.listeners()) {
            // Fabric's callback also receives the registry access and the environment; here both
            // are null.
            listener.register(commands, null, null);
        }
    }

    public PlayerList getPlayerList() { return playerList; }
    public ServerLevel overworld() { return overworld; }
    /**
     * No other dimension exists here, so any other key gives null.
     */
    public ServerLevel getLevel(ResourceKey<Level> dimension) { return dimension.equals(overworld.dimension()) ? overworld : null; }
    public int getTickCount() { return tickCount; }
    public CommandDispatcher<CommandSourceStack> getCommands() { return commands; }

    public void execute(Runnable task) {
        // Runs the task at once on the calling thread; Minecraft queues tasks from other threads
        // for the server thread.
        task.run();
    }

    public CommandSourceStack createCommandSourceStack(ServerPlayer player) {
        return player == null ? new CommandSourceStack(this, null, true)
                : new CommandSourceStack(this, player, playerList.isOp(player.getName().getString()));
    }

    /** Runs a typed command; what fails is reported to its source. */
    public void performCommand(CommandSourceStack source, String command) {
        try {
            commands.execute(command, source);
        } catch (CommandSyntaxException e) {
            source.sendFailure(Component.literal(e.getMessage()));
        }
    }

    /** One server tick: every entity ticks, then END_SERVER_TICK. */
    public void tick() {
        tickCount++;
        for (Entity entity : new ArrayList<>(overworld.getAllEntities())) entity.tick();
        // Fabric also fires START_SERVER_TICK before a tick; this stub has only the end event.
        for (ServerTickEvents.EndTick listener : ServerTickEvents.END_SERVER_TICK.listeners()) listener.onEndTick(this);
    }

    /** A player connects: saved data loaded, added to the world and the list, the local one's client connected, then JOIN. */
    public ServerPlayer placeNewPlayer(String name, boolean local) {
        UUID uuid = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
        ServerPlayer player = new ServerPlayer(this, overworld, name, uuid);
        // Joins at a fixed spot rather than the world spawn.
        player.setPos(0.5, 0, 0.5);
        load(player);
        player.connection = new ServerGamePacketListenerImpl(player, local);
        overworld.addFreshEntity(player);
        playerList.getPlayers().add(player);
        Minecraft client = Minecraft.getInstance();
        if (local) client.connect(this, player, playerList.getPlayers());
        else client.addPlayer(player);
        for (ServerPlayConnectionEvents.Join listener : ServerPlayConnectionEvents.JOIN.listeners()) {
            listener.onPlayReady(player.connection, null, this);
        }
        return player;
    }

    /** A player who died comes back as a new ServerPlayer: same profile and id, full health, empty inventory. */
    public void respawn(ServerPlayer old) {
        ServerPlayer fresh = new ServerPlayer(this, overworld, old.getName().getString(), old.getUUID());
        fresh.setId(old.getId());
        fresh.setPos(0.5, 0, 0.5);
        fresh.setCreative(old.isCreative());
        fresh.connection = old.connection;
        fresh.connection.player = fresh;
        old.remove(Entity.RemovalReason.KILLED);
        overworld.addFreshEntity(fresh);
        playerList.getPlayers().set(playerList.getPlayers().indexOf(old), fresh);
        if (fresh.connection.isLocal()) Minecraft.getInstance().respawn(fresh);
        // Fabric fires COPY_FROM before this event; this stub never does.
        for (ServerPlayerEvents.AfterRespawn listener : ServerPlayerEvents.AFTER_RESPAWN.listeners()) {
            listener.afterRespawn(old, fresh, false);
        }
    }

    /** A player leaves: saved, taken out of the world and the list; the local one's client disconnects. */
    public void leave(ServerPlayer player) {
        // No DISCONNECT event fires here, unlike Fabric.
        save(player);
        playerList.getPlayers().remove(player);
        overworld.removeEntity(player);
        if (player.connection.isLocal()) Minecraft.getInstance().disconnect();
        else Minecraft.getInstance().removePlayer(player);
    }

    public void stop() {
        for (ServerPlayer player : new ArrayList<>(playerList.getPlayers())) leave(player);
    }

    private Path dataFile(ServerPlayer player) {
        return worldDir.resolve("playerdata").resolve(player.getUUID() + ".json");
    }

    public void save(ServerPlayer player) {
        CompoundTag tag = new CompoundTag();
        player.addAdditionalSaveData(new ValueOutput(tag));
        try {
            Files.createDirectories(dataFile(player).getParent());
            // Saves as pretty JSON in playerdata/<uuid>.json; Minecraft writes compressed NBT to a
            // .dat file.
            Files.writeString(dataFile(player), new GsonBuilder().setPrettyPrinting().create().toJson(tag.toJson()));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private void load(ServerPlayer player) {
        if (!Files.exists(dataFile(player))) return;
        try {
            CompoundTag tag = CompoundTag.fromJson(JsonParser.parseString(Files.readString(dataFile(player))).getAsJsonObject());
            player.readAdditionalSaveData(new ValueInput(tag));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
