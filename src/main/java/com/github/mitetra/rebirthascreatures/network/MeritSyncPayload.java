/*
 * Sends one player their merit total and a form id: a 4-byte int merit, a 4-byte byte count, then
 * the UTF-8 bytes of the form id. ReincarnationNetworking sends it only to that player.
 */
package com.github.mitetra.rebirthascreatures.network;

import com.github.mitetra.rebirthascreatures.Reincarnation;

import io.netty.buffer.ByteBuf;

import java.nio.charset.StandardCharsets;

import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

public record MeritSyncPayload(int merit, String formId) implements CustomPacketPayload {
	public static final Type<MeritSyncPayload> TYPE = new Type<>(Reincarnation.id("merit_sync"));

	public static final StreamCodec<ByteBuf, MeritSyncPayload> STREAM_CODEC = StreamCodec.of(
		(buf, payload) -> {
			buf.writeInt(payload.merit);
			byte[] bytes = payload.formId.getBytes(StandardCharsets.UTF_8);
			buf.writeInt(bytes.length);
			buf.writeBytes(bytes);
		},
		buf -> {
			int merit = buf.readInt();
			// The prefix sizes the array, so readBytes consumes exactly the form id's bytes and
			// nothing after them.
			int len = buf.readInt();
			byte[] bytes = new byte[len];
			buf.readBytes(bytes);
			String formId = new String(bytes, StandardCharsets.UTF_8);
			return new MeritSyncPayload(merit, formId);
		}
	);

	@Override
	public Type<? extends CustomPacketPayload> type() {
		return TYPE;
	}
}
