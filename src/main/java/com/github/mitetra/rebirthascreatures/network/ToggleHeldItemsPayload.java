/*
 * Carries one boolean from client to server as a single byte; ReincarnationNetworking registers it
 * as serverbound. Its flag is named for showing held items, the inverse sense of the hidden flag
 * in HeldItemsSyncPayload.
 */
package com.github.mitetra.rebirthascreatures.network;

import com.github.mitetra.rebirthascreatures.Reincarnation;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

public record ToggleHeldItemsPayload(boolean showHeldItems) implements CustomPacketPayload {
	public static final Type<ToggleHeldItemsPayload> TYPE = new Type<>(Reincarnation.id("toggle_held_items"));

	public static final StreamCodec<ByteBuf, ToggleHeldItemsPayload> STREAM_CODEC = StreamCodec.of(
		(buf, payload) -> buf.writeBoolean(payload.showHeldItems),
		buf -> new ToggleHeldItemsPayload(buf.readBoolean())
	);

	@Override
	public Type<? extends CustomPacketPayload> type() {
		return TYPE;
	}
}
