/*
 * Wires up the client side of the mod. It registers key bindings, packet receivers, screen hooks,
 * two HUD elements and an end-of-tick handler. The receivers and the disconnect hook write the
 * static fields on the client thread through execute. The HUD elements read those fields when they
 * render. The tick handler turns key presses into packets and starts a cooldown at once on the
 * client, which the cooldown HUD draws. In the spider form it also changes vertical motion when a
 * solid block is ahead.
 */
package com.github.mitetra.rebirthascreatures.client;

import com.github.mitetra.rebirthascreatures.Reincarnation;
import com.github.mitetra.rebirthascreatures.config.ReincarnationConfig;
import com.github.mitetra.rebirthascreatures.network.FormSyncPayload;
import com.github.mitetra.rebirthascreatures.network.HeldItemsSyncPayload;
import com.github.mitetra.rebirthascreatures.network.MeritSyncPayload;
import com.github.mitetra.rebirthascreatures.network.ToggleHeldItemsPayload;
import com.github.mitetra.rebirthascreatures.network.UseAbilityPayload;
import com.mojang.blaze3d.platform.InputConstants;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElement;
import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElementRegistry;
import net.fabricmc.fabric.api.client.screen.v1.ScreenEvents;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundSetActionBarTextPacket;
import net.minecraft.world.phys.Vec3;

// ================================================================
//  客户端初始化
// ================================================================
public class ReincarnationClient implements ClientModInitializer {

  /**
   * Last values received from the server; they default to 0 and "human", and a disconnect resets
   * them to these.
   */
  private static int    clientMerit = 0;
  private static String clientFormId = "human";
  /**
   * Set after a screen initialises and cleared when that same screen is removed; the merit HUD
   * draws only while this is an InventoryScreen.
   */
  private static Screen currentScreen = null;
  /**
   * Wall-clock deadline in milliseconds for the ability cooldown; 0 means no cooldown is running,
   * because any current time is already past it.
   */
  private static long   abilityCooldownEndMs = 0L;
  /**
   * Default cooldown length; the wither form uses 2000 ms instead, both when the cooldown starts
   * and when the HUD computes progress.
   */
  private static final long ABILITY_COOLDOWN_MS = 3000L;

  @Override
  public void onInitializeClient() {
    ModKeyBindings.register();

    // Resetting on disconnect stops a later connection from showing the previous session's form or
    // merit.
    ClientPlayConnectionEvents.DISCONNECT.register((handler, client) ->
      client.execute(() -> {
        ClientFormManager.clearAll();
        clientFormId = "human";
        clientMerit  = 0;
      })
    );

    // ── 服务端广播：公德点 + 自身形态 ──
    ClientPlayNetworking.registerGlobalReceiver(MeritSyncPayload.TYPE, (payload, ctx) -> ctx.client().execute(() -> {
      clientMerit  = payload.merit();
      clientFormId = payload.formId();
      // Keeps the form manager in step with the form just stored; the local form is set only from
      // this payload.
      ClientFormManager.updateLocalForm(clientFormId);
    }));

    // ── 其他玩家形态 ──
    ClientPlayNetworking.registerGlobalReceiver(FormSyncPayload.TYPE, (payload, ctx) -> ctx.client().execute(() -> {
      Minecraft mc = ctx.client();
      // Payloads can arrive before the local player exists; with no player there is no id to
      // compare against, so the update is dropped.
      if (mc.player == null) return;
      // 忽略自己的 form sync（已通过 MeritSyncPayload 更新）
      if (payload.playerId() == mc.player.getId()) return;
      ClientFormManager.updateOtherPlayerForm(payload.playerId(), payload.formId());
    }));

    ClientPlayNetworking.registerGlobalReceiver(HeldItemsSyncPayload.TYPE, (payload, ctx) -> ctx.client().execute(() ->
      HiddenHandsTracker.setHidden(payload.playerId(), payload.hidden())
    ));

    // ── 记录当前打开的界面（背包打开时显示公德 HUD） ──
    ScreenEvents.AFTER_INIT.register((client, screen, w, h) -> {
      currentScreen = screen;
      // Registers a removal listener for each screen; the identity check stops an older screen's
      // removal from clearing a newer screen that has already replaced it.
      ScreenEvents.remove(screen).register(s -> {
        if (currentScreen == s) currentScreen = null;
      });
    });

    // ── 注册 HUD 元素 ──
    HudElementRegistry.addLast(Reincarnation.id("merit_hud"), new MeritHudElement());
    HudElementRegistry.addLast(Reincarnation.id("ability_cooldown"), new AbilityCooldownHudElement());

    ClientTickEvents.END_CLIENT_TICK.register(client -> {
      ClientFormManager.tick();
      // The toggle flips and reads the shared config locally, then tells the player through the
      // action bar.
      if (ModKeyBindings.TOGGLE_HELD_ITEMS.consumeClick()) {
        ReincarnationConfig config = ReincarnationConfig.getInstance();
        config.toggleShowHeldItemsWhenTransformed();
        boolean enabled = config.isShowHeldItemsWhenTransformed();
        if (client.player != null) {
          client.player.connection.setActionBarText(new ClientboundSetActionBarTextPacket(
            Component.translatable(enabled
              ? "rebirthascreatures.config.held_items_enabled"
              : "rebirthascreatures.config.held_items_disabled")));
          // The new setting goes to the server only when the payload type can be sent; otherwise
          // only the local config changes.
          if (ClientPlayNetworking.canSend(ToggleHeldItemsPayload.TYPE)) {
            ClientPlayNetworking.send(new ToggleHeldItemsPayload(enabled));
          }
        }
      }
      // 使用能力键
      if (ModKeyBindings.USE_ABILITY.consumeClick() && client.player != null) {
        if (ClientPlayNetworking.canSend(UseAbilityPayload.TYPE)) {
          ClientPlayNetworking.send(new UseAbilityPayload());
          // 客户端立即显示冷却（乐观更新）
          if (System.currentTimeMillis() >= abilityCooldownEndMs) {
            long cd = ABILITY_COOLDOWN_MS;
            if ("wither".equals(clientFormId)) cd = 2000L;
            abilityCooldownEndMs = System.currentTimeMillis() + cd;
          }
        }
      }

      // 蜘蛛攀爬：面前是墙体时，防止下降，空格上升，shift 正常下降
      if ("spider".equals(clientFormId) && client.player != null) {
        LocalPlayer player = client.player;
        Direction facing = player.getDirection();
        double px = player.getX(), py = player.getY(), pz = player.getZ();
        boolean wallAhead = false;
        // Samples blocks half a block ahead in the facing direction, in 0.5 steps from the feet up
        // to the bounding-box height; e.g. a 1.8-high box is checked at dy 0, 0.5, 1.0 and 1.5.
        for (double dy = 0; dy < player.getBbHeight(); dy += 0.5) {
          BlockPos check = BlockPos.containing(
            px + facing.getStepX() * 0.5, py + dy, pz + facing.getStepZ() * 0.5);
          if (player.level().getBlockState(check).isSolid()) {
            wallAhead = true;
            break;
          }
        }
        if (wallAhead) {
          // Clearing fall distance while against a wall stops movement along it from adding to the
          // fall distance.
          player.fallDistance = 0.0;
          Vec3 delta = player.getDeltaMovement();
          // 空格输入（直接基于物理键盘）
          boolean jumpDown = InputConstants.isKeyDown(44);
          // 左 Shift 输入
          boolean sneakDown = InputConstants.isKeyDown(225);

          // Jump sets a fixed upward speed of 0.15; otherwise a downward speed is zeroed unless
          // sneak is held, so the player hangs on the wall or slides down while sneaking.
          if (jumpDown) {
            player.setDeltaMovement(delta.x, 0.15, delta.z);
          } else if (!sneakDown && delta.y < 0) {
            player.setDeltaMovement(delta.x, 0.0, delta.z);
          }
        }
      }
    });
  }

  /**
   * Read-only access to the last synced values for other client code.
   */
  public static int    getClientMerit()  { return clientMerit;  }
  public static String getClientFormId() { return clientFormId; }

  // ================================================================
  //  HUD 元素
  // ================================================================
  private static class MeritHudElement implements HudElement {
    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics,
                                   DeltaTracker delta) {
      Minecraft client = Minecraft.getInstance();
      if (client.player == null) return;
      // Drawn only while the remembered current screen is the player inventory.
      if (!(currentScreen instanceof InventoryScreen)) return;

      int sw = client.getWindow().getGuiScaledWidth();
      int sh = client.getWindow().getGuiScaledHeight();

      // §a, §c and §f are Minecraft formatting codes for green, red and white, picked by the sign
      // of the merit.
      String meritColor = clientMerit > 0 ? "§a" : clientMerit < 0 ? "§c" : "§f";
      String meritLabel = Component.translatable("rebirthascreatures.hud.merit").getString();
      String text = meritLabel + meritColor + clientMerit;

      // The form part is left out in the human form; for any other id, the translation key is
      // built by appending that id.
      if (!"human".equals(clientFormId)) {
        String formKey = "rebirthascreatures.form." + clientFormId;
        String formLabel = Component.translatable("rebirthascreatures.hud.form").getString();
        text += " §7| " + formLabel + "§e" + Component.translatable(formKey).getString();
      }

      int textW = client.font.width(text);
      float scale = 1.5f;
      float scaledW = textW * scale;
      float scaledH = 9 * scale;
      // The text is centred and placed 10 pixels above the bottom in screen space, then divided by
      // the scale because it is drawn inside the scaled pose; e.g. width 400, height 240 and
      // 100-pixel text give x = 125, y = 216, drawn at (83, 144).
      int x = (int) (sw / 2f - scaledW / 2f);
      int y = (int) (sh - 10 - scaledH);

      // The push/pop pair limits the 1.5 scale to this text, so later HUD drawing is not scaled.
      graphics.pose().pushMatrix();
      graphics.pose().scale(scale, scale);
      graphics.textWithBackdrop(client.font, Component.literal(text),
        (int)(x / scale), (int)(y / scale), 0xFFFFFF55, 0xDD000000);
      graphics.pose().popMatrix();
    }
  }

  private static class AbilityCooldownHudElement implements HudElement {
    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, DeltaTracker delta) {
      Minecraft client = Minecraft.getInstance();
      if (client.player == null) return;

      // Only these eight form ids show the cooldown, although the tick handler starts one for any
      // form.
      boolean hasAbility = "ghast".equals(clientFormId) || "spider".equals(clientFormId) || "enderman".equals(clientFormId) ||
                           "creeper".equals(clientFormId) || "skeleton".equals(clientFormId) || "stray".equals(clientFormId) ||
                           "wither".equals(clientFormId) || "phantom".equals(clientFormId);
      if (!hasAbility) return;

      long now = System.currentTimeMillis();
      if (now >= abilityCooldownEndMs) return; // 冷却结束，不显示

      long remaining = abilityCooldownEndMs - now;
      // Progress is the elapsed fraction of the form's cooldown length; e.g. 1200 ms left of 3000
      // gives 0.6. The clamp keeps it in 0..1 if the form changed after the cooldown started.
      float progress = 1.0f - (remaining / (float) ("wither".equals(clientFormId) ? 2000L : ABILITY_COOLDOWN_MS)); // 0→1 扫描
      progress = Math.max(0, Math.min(1, progress));

      int w = client.getWindow().getGuiScaledWidth();
      int h = client.getWindow().getGuiScaledHeight();
      int cx = w / 2;
      int cy = h - 42; // 血条上方
      int radius = 5;

      // 绘制圆圈底框（暗色）
      drawCircle(graphics, cx, cy, radius, 0x80000000);

      // 绘制扫描进度（扇形，从上方顺时针）
      int segments = 32;
      float angleStart = -90; // 从正上方开始
      float angleEnd = angleStart + progress * 360;
      // Walks 32 slices of 11.25° each, starting at the top; e.g. progress 0.5 puts the end at
      // 90°, so slices 0 to 15 are drawn whole, and slice 16 gets partial 0, draws nothing and
      // ends the loop.
      for (int i = 0; i < segments; i++) {
        float a1 = angleStart + (i / (float) segments) * 360;
        float a2 = angleStart + ((i+1) / (float) segments) * 360;
        int color = 0xFFFF9100; // 橙色
        if (a2 > angleEnd) {
          // 最后一段只画到进度位置
          float partial = (angleEnd - a1) / (360f / segments);
          if (partial > 0) {
            drawArcSegment(graphics, cx, cy, radius, a1, a1 + 360f / segments * partial, color);
          }
          break;
        }
        drawArcSegment(graphics, cx, cy, radius, a1, a2, color);
      }

      // 中心画一个暗色内圆
      drawCircle(graphics, cx, cy, radius - 3, 0xCC000000);

      // 中间显示剩余秒数
      float seconds = remaining / 1000f;
      // Remaining seconds with one decimal, centred horizontally over the circle.
      String text = String.format("%.1f", seconds);
      int textW = client.font.width(text);
      graphics.text(client.font, text, cx - textW / 2, cy - 4, 0xFFFFFFFF, false);
    }

    /**
     * Fills each pixel whose offset lies within the radius, one 1x1 fill at a time; radius 5
     * covers an 11x11 square without its corners.
     */
    private void drawCircle(GuiGraphicsExtractor g, int cx, int cy, int r, int color) {
      for (int y = -r; y <= r; y++) {
        for (int x = -r; x <= r; x++) {
          if (x * x + y * y <= r * r) {
            g.fill(cx + x, cy + y, cx + x + 1, cy + y + 1, color);
          }
        }
      }
    }

    /**
     * Stamps a 2x2 square every 2 degrees at the truncated point on the circle, so an 11.25° slice
     * gets six stamps; angles grow clockwise on screen because y grows downward.
     */
    private void drawArcSegment(GuiGraphicsExtractor g, int cx, int cy, int r, float startDeg, float endDeg, int color) {
      // 简化：沿圆弧用点覆盖
      float step = 2f;
      for (float a = startDeg; a < endDeg; a += step) {
        double rad = Math.toRadians(a);
        int px = cx + (int)(Math.cos(rad) * r);
        int py = cy + (int)(Math.sin(rad) * r);
        g.fill(px - 1, py - 1, px + 1, py + 1, color);
      }
    }
  }
}
