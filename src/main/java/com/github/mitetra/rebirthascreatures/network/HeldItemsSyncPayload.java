/*
 * Tells clients whether a player's held items are hidden: a 4-byte entity id, then one boolean
 * byte. ReincarnationNetworking sends it to every player able to receive it.
 */
package com.github.mitetra.rebirthascreatures.network;

import com.github.mitetra.rebirthascreatures.Reincarnation;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

public record HeldItemsSyncPayload(int playerId, boolean hidden) implements CustomPacketPayload {
	public static final Type<HeldItemsSyncPayload> TYPE = new Type<>(Reincarnation.id("held_items_sync"));

	public static final StreamCodec<ByteBuf, HeldItemsSyncPayload> STREAM_CODEC = StreamCodec.of(
		(buf, payload) -> {
			buf.writeInt(payload.playerId);
			buf.writeBoolean(payload.hidden);
		},
		buf -> new HeldItemsSyncPayload(buf.readInt(), buf.readBoolean())
	);

	@Override
	public Type<? extends CustomPacketPayload> type() {
		return TYPE;
	}
}
