// Stand-in for the game itself: starts the mods through the stand-in loader, runs an integrated server and one client, and reads one player action a line.
package standin;

import com.mojang.blaze3d.platform.InputConstants;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.fabricmc.fabric.api.client.keymapping.v1.KeyMappingHelper;
import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElement;
import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElementRegistry;
import net.fabricmc.fabric.api.event.player.AttackEntityCallback;
import net.fabricmc.fabric.api.event.player.UseEntityCallback;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.Camera;
import net.minecraft.client.CameraType;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.layers.ItemInHandLayer;
import net.minecraft.client.renderer.entity.player.AvatarRenderer;
import net.minecraft.client.renderer.entity.state.AvatarRenderState;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.entity.projectile.arrow.Arrow;
import net.minecraft.world.entity.projectile.hurtingprojectile.WitherSkull;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

public final class GameConsole {
    private static final String CODES = "0123456789abcdefklmnor";
    private static final String[] COLOURS = {"black", "dark_blue", "dark_green", "dark_aqua", "dark_red", "dark_purple",
            "gold", "gray", "dark_gray", "blue", "green", "aqua", "red", "light_purple", "yellow", "white",
            "obfuscated", "bold", "strikethrough", "underline", "italic", "reset"};
    private static final List<String> TRANSCRIPT = new ArrayList<>();
    private static boolean launched;

    private MinecraftServer server;
    private String localName;
    private String actorName;

    private GameConsole(String localName, Path worldDir, long seed) {
        this.localName = localName;
        this.server = new MinecraftServer(worldDir, seed);
    }

    /** Starts the mods once per process, then a server on the world folder with the seed. */
    public static synchronized GameConsole start(String localName, Path worldDir, long seed) throws Exception {
        if (!launched) {
            Items.BOWL.getName();
            FabricLoader.getInstance().launch();
            launched = true;
        }
        return new GameConsole(localName, worldDir, seed);
    }

    public static void main(String[] args) throws Exception {
        long seed = Long.getLong("standin.seed", 20240601L);
        GameConsole game = start(args.length > 0 ? args[0] : "Steve", Path.of("world"), seed);
        print("Stand-in game console: world 'world', seed " + seed + ". One action a line; 'stop' ends.");
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line = in.readLine(); line != null && !"stop".equals(line.strip()); line = in.readLine()) {
            game.perform(line.stripLeading());
        }
        game.stop();
    }

    /** Everything a player is shown goes through here; formatting codes are shown as [colour] marks. */
    public static void print(String line) {
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < line.length(); i++) {
            int code = line.charAt(i) == '§' && i + 1 < line.length() ? CODES.indexOf(line.charAt(i + 1)) : -1;
            if (code >= 0) {
                out.append('[').append(COLOURS[code]).append(']');
                i++;
            } else {
                out.append(line.charAt(i));
            }
        }
        TRANSCRIPT.add(out.toString());
        System.out.println(out);
    }

    public static List<String> transcript() { return TRANSCRIPT; }
    public MinecraftServer server() { return server; }
    public void setLocalName(String localName) { this.localName = localName; }

    public void stop() {
        server.stop();
        print("Stopped; players saved.");
    }

    public void perform(String line) {
        if (line.isBlank()) return;
        String[] w = line.strip().split("\\s+");
        try {
            if (line.startsWith("/")) {
                server.performCommand(server.createCommandSourceStack(actorName == null ? null : actor()), line.substring(1).strip());
                return;
            }
            switch (w[0]) {
                case "join" -> join(w[1]);
                case "leave" -> server.leave(player(w[1]));
                case "op" -> server.getPlayerList().op(w[1]);
                case "as" -> actorName = "server".equals(w[1]) ? null : player(w[1]).getName().getString();
                case "tick" -> tick(w.length > 1 ? Integer.parseInt(w[1]) : 1);
                case "suggest" -> print("suggestions: " + server.getCommands().getCompletionSuggestions(
                        line.substring(line.indexOf('/') + 1), server.createCommandSourceStack(actorName == null ? null : actor())));
                case "hurt" -> hurt(Float.parseFloat(w[1]), w.length > 2 ? w[2] : null);
                case "kill" -> kill(w[1]);
                case "attack" -> attack(w[1]);
                case "hold" -> hold(item(w[1]), w.length > 2 ? Integer.parseInt(w[2]) : 1);
                case "wear" -> actor().setItemSlot(EquipmentSlot.HEAD, new ItemStack(item(w[1])));
                case "gamemode" -> actor().setCreative("creative".equals(w[1]));
                case "use" -> use(player(w[1]));
                case "look" -> look(Float.parseFloat(w[1]), Float.parseFloat(w[2]));
                case "tp" -> actor().teleportTo(Double.parseDouble(w[1]), Double.parseDouble(w[2]), Double.parseDouble(w[3]));
                case "setblock" -> setBlock(new BlockPos(Integer.parseInt(w[1]), Integer.parseInt(w[2]), Integer.parseInt(w[3])), w[4]);
                case "key" -> key(w[1], w.length > 2 ? w[2] : "");
                case "screen" -> Minecraft.getInstance().setScreen("inventory".equals(w[1]) ? new InventoryScreen() : null);
                case "frame" -> frame();
                case "world" -> openWorld(Path.of(w[1]), Long.parseLong(w[2]));
                case "inspect" -> inspect(w.length > 1 ? player(w[1]) : actor());
                default -> print("Unknown action '" + w[0] + "'");
            }
        } catch (IllegalArgumentException | IndexOutOfBoundsException | IllegalStateException | CommandSyntaxException e) {
            print("Cannot do '" + line.strip() + "': " + (e instanceof IndexOutOfBoundsException ? "missing words" : e.getMessage()));
        }
    }

    /** Leaves this world (players saved) and opens another in the same game, as singleplayer does. */
    private void openWorld(Path worldDir, long seed) {
        server.stop();
        server = new MinecraftServer(worldDir, seed);
        actorName = null;
        print("Opened world '" + worldDir + "', seed " + seed);
    }

    private ServerPlayer player(String name) {
        ServerPlayer player = server.getPlayerList().getPlayerByName(name);
        if (player == null) throw new IllegalArgumentException("no player named " + name + " is online");
        return player;
    }

    private ServerPlayer actor() {
        if (actorName == null) throw new IllegalStateException("the server console is acting; use 'as <player>'");
        return player(actorName);
    }

    private Item item(String id) {
        Item item = BuiltInRegistries.ITEM.getValue(Identifier.parse(id));
        if (item == null) throw new IllegalArgumentException("unknown item " + id);
        return item;
    }

    private void join(String name) {
        if (server.getPlayerList().getPlayerByName(name) != null) throw new IllegalArgumentException(name + " is already online");
        boolean local = name.equalsIgnoreCase(localName);
        if (local) server.getPlayerList().op(name);
        server.placeNewPlayer(name, local);
        actorName = name;
        print(name + " joined the game");
    }

    private void tick(int count) {
        for (int i = 0; i < count; i++) {
            // Server and client tick in turn on one thread; in the game the integrated server runs
            // on its own thread.
            server.tick();
            Minecraft.getInstance().tick();
        }
    }

    private Mob spawnMob(String id, Entity beside) {
        EntityType<?> type = EntityTypes.byId(id);
        Entity entity = type != null ? type.create(server.overworld(), EntitySpawnReason.COMMAND) : null;
        if (!(entity instanceof Mob mob)) throw new IllegalArgumentException("unknown mob " + id);
        mob.setPos(beside.getX() + 1, beside.getY(), beside.getZ());
        server.overworld().addFreshEntity(mob);
        return mob;
    }

    private void hurt(float amount, String by) {
        ServerPlayer me = actor();
        Entity attacker = by == null ? null : server.getPlayerList().getPlayerByName(by);
        if (by != null && attacker == null) attacker = spawnMob(by, me);
        boolean hurt = me.hurt(new DamageSource(attacker, attacker), amount);
        if (me.isAlive()) {
            print(me.getName().getString() + (hurt ? String.format(" took %.1f damage, health %.1f/%.1f", amount,
                    me.getHealth(), me.getMaxHealth()) : " took no damage"));
        }
    }

    private void kill(String target) {
        ServerPlayer me = actor();
        ServerPlayer player = server.getPlayerList().getPlayerByName(target);
        LivingEntity victim = player != null ? player : spawnMob(target, me);
        if (!victim.hurt(new DamageSource(me, me), Float.MAX_VALUE)) {
            print(victim.getName().getString() + " took no damage");
        }
    }

    private void attack(String mobId) {
        ServerPlayer me = actor();
        Mob target = spawnMob(mobId, me);
        for (AttackEntityCallback listener : AttackEntityCallback.EVENT.listeners()) {
            if (listener.interact(me, me.level(), InteractionHand.MAIN_HAND, target, null) != InteractionResult.PASS) return;
        }
        // Damage is the raw attack attribute; the game's player attack also weighs the attack
        // cooldown, critical hits and enchantments.
        target.hurt(new DamageSource(me, me), (float) me.getAttribute(Attributes.ATTACK_DAMAGE).getValue());
        print(String.format("%s hit %s: health %.1f/%.1f, effects %s", me.getName().getString(),
                target.getName().getString(), target.getHealth(), target.getMaxHealth(), target.getActiveEffects()));
    }

    private void hold(Item item, int count) {
        ServerPlayer me = actor();
        ItemStack stack = new ItemStack(item, count);
        me.setItemInHand(InteractionHand.MAIN_HAND, stack);
        print("[" + me.getName().getString() + "] holding " + stack);
        List<Component> tooltip = new ArrayList<>();
        item.appendHoverText(stack, me.level(), tooltip, TooltipFlag.NORMAL);
        for (Component line : tooltip) print("[" + me.getName().getString() + "]   " + line.getString());
    }

    private void use(ServerPlayer target) {
        ServerPlayer me = actor();
        for (UseEntityCallback listener : UseEntityCallback.EVENT.listeners()) {
            if (listener.interact(me, me.level(), InteractionHand.MAIN_HAND, target, null) != InteractionResult.PASS) return;
        }
        // The target's own interaction is skipped; in the game the entity is asked first and the
        // held item only after it passes.
        ItemStack held = me.getItemInHand(InteractionHand.MAIN_HAND);
        if (!held.isEmpty()) held.getItem().interactLivingEntity(held, me, target, InteractionHand.MAIN_HAND);
    }

    private void look(float yaw, float pitch) {
        ServerPlayer me = actor();
        me.setYRot(yaw);
        me.setXRot(pitch);
        me.yHeadRot = me.yBodyRot = yaw;
    }

    private void setBlock(BlockPos pos, String id) {
        Block block = Blocks.byId(id);
        if (block == null) throw new IllegalArgumentException("unknown block " + id);
        server.overworld().setBlock(pos, block.defaultBlockState(), 3);
    }

    private void key(String name, String state) {
        Minecraft client = Minecraft.getInstance();
        switch (name) {
            case "f5" -> client.keyTogglePerspective.click();
            case "space" -> InputConstants.setKeyDown(44, "down".equals(state));
            case "shift" -> InputConstants.setKeyDown(225, "down".equals(state));
            default -> {
                KeyMapping mapping = KeyMappingHelper.getMappings().stream()
                        .filter(m -> m.getName().endsWith("." + name)).findFirst()
                        .orElseThrow(() -> new IllegalArgumentException("unknown key " + name));
                mapping.click();
            }
        }
    }

    /** Draws one client frame and tells what was drawn. */
    private void frame() {
        Minecraft client = Minecraft.getInstance();
        GuiGraphicsExtractor graphics = new GuiGraphicsExtractor();
        for (HudElement element : HudElementRegistry.getElements().values()) element.extractRenderState(graphics, DeltaTracker.ONE);
        for (String text : graphics.texts()) print("hud text " + text);
        if (graphics.fills() > 0) print("hud filled " + graphics.fills() + " rectangles");
        CameraType camera = client.options.getCameraType();
        print("camera " + camera + (camera == CameraType.FIRST_PERSON ? "" : ", distance " + new Camera().getMaxZoom(4.0F)));
        if (client.level == null) return;
        for (Entity e : client.level.getAllEntities()) {
            if (e instanceof Player p) {
                AvatarRenderState state = new AvatarRenderState();
                new AvatarRenderer().extractRenderState(p, state, 1.0F);
                new ItemInHandLayer<AvatarRenderState>().submit(new PoseStack(), new SubmitNodeCollector(), 0, state, 0.0F, 0.0F);
                print(p.getName().getString() + (p.isInvisible() ? " (invisible)" : "") + ": held items "
                        + (state.heldItemsDrawn ? "drawn" : "not drawn"));
            } else if (e instanceof LivingEntity living) {
                print(String.format("form entity %s id %d at (%.2f, %.2f, %.2f), %s, %s", e.getType(), e.getId(),
                        e.getX(), e.getY(), e.getZ(), e.isInvisible() ? "invisible" : "visible",
                        living.isPickable() ? "pickable" : "not pickable"));
            }
        }
    }

    private void inspect(ServerPlayer p) {
        print(String.format("%s at (%.2f, %.2f, %.2f) facing %.0f/%.0f, motion %s, fall distance %.2f%s", p.getName().getString(),
                p.getX(), p.getY(), p.getZ(), p.getYRot(), p.getXRot(), p.getDeltaMovement(), p.fallDistance,
                p.onGround() ? ", on ground" : ""));
        print(String.format("  health %.1f/%.1f, food %d, saturation %.1f, fire %d ticks", p.getHealth(), p.getMaxHealth(),
                p.getFoodData().getFoodLevel(), p.getFoodData().getSaturationLevel(), p.getRemainingFireTicks()));
        print(String.format("  attributes: max_health %.2f, attack_damage %.2f, movement_speed %.3f, armor %.2f",
                p.getAttribute(Attributes.MAX_HEALTH).getValue(), p.getAttribute(Attributes.ATTACK_DAMAGE).getValue(),
                p.getAttribute(Attributes.MOVEMENT_SPEED).getValue(), p.getAttribute(Attributes.ARMOR).getValue()));
        print("  effects: " + p.getActiveEffects());
        Player.Abilities a = p.getAbilities();
        print(String.format("  abilities: mayfly %b, flying %b, invulnerable %b, instabuild %b; %s; %s", a.mayfly, a.flying,
                a.invulnerable, a.instabuild, p.isInvisible() ? "invisible" : "visible", p.isCreative() ? "creative" : "survival"));
        List<String> items = new ArrayList<>();
        for (ItemStack stack : p.getInventory().items) if (!stack.isEmpty()) items.add(stack.toString());
        print("  head " + p.getItemBySlot(EquipmentSlot.HEAD) + ", inventory " + items);
        ServerLevel level = server.overworld();
        for (Entity e : level.getAllEntities()) {
            if (e instanceof Player) continue;
            StringBuilder line = new StringBuilder(String.format("  entity %s at (%.2f, %.2f, %.2f), motion %s",
                    e.getType(), e.getX(), e.getY(), e.getZ(), e.getDeltaMovement()));
            if (e instanceof Projectile projectile) line.append(", owner ").append(projectile.getOwner().getName().getString());
            if (e instanceof Arrow arrow) line.append(", base damage ").append(arrow.getBaseDamage()).append(", effects ").append(arrow.getEffects());
            if (e instanceof WitherSkull skull) line.append(skull.isDangerous() ? ", dangerous" : "");
            if (e instanceof ItemEntity item) line.append(", ").append(item.getItem());
            if (e instanceof LivingEntity living) line.append(String.format(", health %.1f/%.1f, effects %s",
                    living.getHealth(), living.getMaxHealth(), living.getActiveEffects()));
            print(line.toString());
        }
        for (Map.Entry<BlockPos, BlockState> block : level.getPlacedBlocks().entrySet()) {
            BlockPos pos = block.getKey();
            print("  block " + block.getValue().getBlock().getId() + " at " + pos.getX() + " " + pos.getY() + " " + pos.getZ());
        }
    }
}
