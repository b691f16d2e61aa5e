// Stand-in for Minecraft's ArmedEntityRenderState: what a renderer extracted for one frame of an entity holding items, with Fabric's render-state data.
package net.minecraft.client.renderer.entity.state;

import java.util.HashMap;
import java.util.Map;

import net.fabricmc.fabric.api.client.rendering.v1.RenderStateDataKey;
import net.minecraft.world.item.ItemStack;

public class ArmedEntityRenderState {
    private final Map<RenderStateDataKey<?>, Object> data = new HashMap<>();
    public ItemStack mainHandItem = ItemStack.EMPTY;
    public ItemStack offHandItem = ItemStack.EMPTY;
    /**
     * Minecraft's class has no such field; the ItemInHandLayer here sets it.
     */
    public boolean heldItemsDrawn;

    public <T> void setData(RenderStateDataKey<T> key, T value) {
        data.put(key, value);
    }

    @SuppressWarnings("unchecked")
    public <T> T getData(RenderStateDataKey<T> key) {
        return (T) data.get(key);
    }
}
