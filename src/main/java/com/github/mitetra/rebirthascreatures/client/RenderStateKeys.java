/*
 * Defines a single shared render-state data key, PLAYER_ID, that carries an Integer value.
 */
package com.github.mitetra.rebirthascreatures.client;

import net.fabricmc.fabric.api.client.rendering.v1.RenderStateDataKey;

public final class RenderStateKeys {
  private RenderStateKeys() {}
  public static final RenderStateDataKey<Integer> PLAYER_ID = RenderStateDataKey.create();
}
