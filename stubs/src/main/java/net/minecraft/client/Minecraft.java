// Stand-in for Minecraft's client: the local player and client level, camera option, font, window, screens and client tick.
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;

import java.util.List;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.screen.v1.ScreenEvents;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public class Minecraft {
    private static final Minecraft INSTANCE = new Minecraft();

    public LocalPlayer player;
    public Level level;
    public final Options options = new Options();
    public final Font font = new Font();
    public final KeyMapping keyTogglePerspective = new KeyMapping("key.togglePerspective", InputConstants.Type.KEYBOARD, 294, null);
    private final Window window = new Window();
    private Screen screen;
    private ClientPacketListener connection;
    private MinecraftServer singleplayerServer;

    public static Minecraft getInstance() { return INSTANCE; }
    public Window getWindow() { return window; }
    public MinecraftServer getSingleplayerServer() { return singleplayerServer; }

    /**
     * Runs the task at once on the calling thread, where Minecraft queues tasks from other threads
     * for its main thread.
     */
    public void execute(Runnable task) {
        task.run();
    }

    public void setScreen(Screen screen) {
        if (this.screen != null) {
            for (ScreenEvents.Remove listener : ScreenEvents.remove(this.screen).listeners()) listener.onRemove(this.screen);
        }
        this.screen = screen;
        if (screen != null) {
            for (ScreenEvents.AfterInit listener : ScreenEvents.AFTER_INIT.listeners()) {
                listener.afterInit(this, screen, window.getGuiScaledWidth(), window.getGuiScaledHeight());
            }
        }
    }

    /** The local player joins the integrated server: a client level with the local player and the others online. */
    public void connect(MinecraftServer server, ServerPlayer self, List<ServerPlayer> online) {
        singleplayerServer = server;
        level = new Level(server.overworld());
        connection = new ClientPacketListener(self.getName().getString());
        respawn(self);
        for (ServerPlayer other : online) addPlayer(other);
    }

    public void respawn(ServerPlayer self) {
        if (player != null) level.removeEntity(player);
        player = new LocalPlayer(level, self.getName().getString(), self.getUUID(), connection);
        player.setId(self.getId());
        follow(player, self);
        level.addEntity(player);
    }

    public void addPlayer(ServerPlayer other) {
        if (level == null || other.getId() == player.getId()) return;
        Player remote = new Player(level, other.getName().getString(), other.getUUID());
        remote.setId(other.getId());
        follow(remote, other);
        level.addEntity(remote);
    }

    public void removePlayer(ServerPlayer other) {
        Entity remote = level != null ? level.getEntity(other.getId()) : null;
        if (remote != null) level.removeEntity(remote);
    }

    public void disconnect() {
        if (connection == null) return;
        for (ClientPlayConnectionEvents.Disconnect listener : ClientPlayConnectionEvents.DISCONNECT.listeners()) {
            listener.onPlayDisconnect(connection, this);
        }
        setScreen(null);
        player = null;
        level = null;
        connection = null;
        singleplayerServer = null;
    }

    /** One client tick: players follow theirs on the server, key presses are handled, then END_CLIENT_TICK. */
    public void tick() {
        if (level != null && singleplayerServer != null) {
            for (ServerPlayer online : singleplayerServer.getPlayerList().getPlayers()) {
                // Client players copy server state directly each tick instead of receiving
                // movement packets, so positions match exactly with no delay.
                if (level.getEntity(online.getId()) instanceof Player client) follow(client, online);
            }
        }
        while (keyTogglePerspective.consumeClick()) options.setCameraType(options.getCameraType().cycle());
        for (ClientTickEvents.EndTick listener : ClientTickEvents.END_CLIENT_TICK.listeners()) listener.onEndTick(this);
    }

    private static void follow(Player client, Player server) {
        client.xOld = server.xOld;
        client.yOld = server.yOld;
        client.zOld = server.zOld;
        client.setPos(server.getX(), server.getY(), server.getZ());
        client.setYRot(server.getYRot());
        client.setXRot(server.getXRot());
        client.yBodyRot = server.yBodyRot;
        client.yBodyRotO = server.yBodyRotO;
        client.yHeadRot = server.yHeadRot;
        client.yHeadRotO = server.yHeadRotO;
        client.setSprinting(server.isSprinting());
        client.setShiftKeyDown(server.isShiftKeyDown());
        client.setSwimming(server.isSwimming());
        client.setInvisible(server.isInvisible());
        client.setDeltaMovement(server.getDeltaMovement());
        for (EquipmentSlot slot : EquipmentSlot.values()) client.setItemSlot(slot, server.getItemBySlot(slot).copy());
    }

    public static class Options {
        private CameraType cameraType = CameraType.FIRST_PERSON;

        public CameraType getCameraType() { return cameraType; }
        public void setCameraType(CameraType cameraType) { this.cameraType = cameraType; }
    }

    public static class Font {
        /** Six pixels a character; formatting codes take no room. */
        public int width(String text) {
            // Every character counts six pixels, while Minecraft's Font uses each glyph's own
            // width.
            return text.replaceAll("§.", "").length() * 6;
        }
    }

    public static class Window {
        /**
         * Fixed size; Minecraft's scaled size follows the window and the GUI scale.
         */
        public int getGuiScaledWidth() { return 427; }
        public int getGuiScaledHeight() { return 240; }
    }
}
