// Stand-in for Fabric's PayloadTypeRegistry: the codec of each payload type, per direction.
package net.fabricmc.fabric.api.networking.v1;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

public final class PayloadTypeRegistry {
    private static final PayloadTypeRegistry CLIENTBOUND = new PayloadTypeRegistry();
    private static final PayloadTypeRegistry SERVERBOUND = new PayloadTypeRegistry();

    private final Map<CustomPacketPayload.Type<?>, StreamCodec<? super ByteBuf, ?>> codecs = new HashMap<>();

    private PayloadTypeRegistry() {}

    public static PayloadTypeRegistry clientboundPlay() { return CLIENTBOUND; }
    public static PayloadTypeRegistry serverboundPlay() { return SERVERBOUND; }

    public <T extends CustomPacketPayload> void register(CustomPacketPayload.Type<T> type, StreamCodec<? super ByteBuf, T> codec) {
        // Registering a type twice silently replaces its codec here, whereas Fabric's registry
        // throws on a duplicate type.
        codecs.put(type, codec);
    }

    /** Encodes a payload with its registered codec and decodes it as the other side would. */
    @SuppressWarnings("unchecked")
    <T extends CustomPacketPayload> T transfer(T payload) {
        StreamCodec<ByteBuf, T> codec = (StreamCodec<ByteBuf, T>) codecs.get(payload.type());
        if (codec == null) throw new IllegalStateException("Payload type not registered: " + payload.type().id());
        ByteBuf buf = Unpooled.buffer();
        codec.encode(buf, payload);
        return codec.decode(buf);
    }
}
