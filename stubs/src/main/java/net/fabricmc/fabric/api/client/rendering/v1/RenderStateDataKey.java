// Stand-in for Fabric's RenderStateDataKey: a key for extra data on a render state.
package net.fabricmc.fabric.api.client.rendering.v1;

public final class RenderStateDataKey<T> {
    private RenderStateDataKey() {}

    public static <T> RenderStateDataKey<T> create() {
        return new RenderStateDataKey<>();
    }
}
