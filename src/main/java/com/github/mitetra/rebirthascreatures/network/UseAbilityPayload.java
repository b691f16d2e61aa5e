/*
 * A serverbound payload with no fields: its arrival is the whole message, so the encoder writes
 * nothing and the decoder reads nothing and returns a new empty record.
 */
package com.github.mitetra.rebirthascreatures.network;

import com.github.mitetra.rebirthascreatures.Reincarnation;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

public record UseAbilityPayload() implements CustomPacketPayload {
	public static final Type<UseAbilityPayload> TYPE = new Type<>(Reincarnation.id("use_ability"));

	public static final StreamCodec<ByteBuf, UseAbilityPayload> STREAM_CODEC = StreamCodec.of(
		(buf, payload) -> {},
		buf -> new UseAbilityPayload()
	);

	@Override
	public Type<? extends CustomPacketPayload> type() {
		return TYPE;
	}
}
