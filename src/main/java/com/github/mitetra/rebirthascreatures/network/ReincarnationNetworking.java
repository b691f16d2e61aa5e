/*
 * Registers the payload codecs and sends the clientbound payloads; register must run before any
 * send so each type has a codec. Three types are clientbound (merit, form, held items) and two are
 * serverbound. Merit goes to one player, while form and held-item state go to every online player,
 * the changed player included.
 */
package com.github.mitetra.rebirthascreatures.network;

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.players.PlayerList;

public final class ReincarnationNetworking {
	private ReincarnationNetworking() {
	}

	public static void register() {
		PayloadTypeRegistry.clientboundPlay().register(MeritSyncPayload.TYPE, MeritSyncPayload.STREAM_CODEC);
		PayloadTypeRegistry.clientboundPlay().register(FormSyncPayload.TYPE, FormSyncPayload.STREAM_CODEC);
		PayloadTypeRegistry.clientboundPlay().register(HeldItemsSyncPayload.TYPE, HeldItemsSyncPayload.STREAM_CODEC);
		PayloadTypeRegistry.serverboundPlay().register(UseAbilityPayload.TYPE, UseAbilityPayload.STREAM_CODEC);
		PayloadTypeRegistry.serverboundPlay().register(ToggleHeldItemsPayload.TYPE, ToggleHeldItemsPayload.STREAM_CODEC);
	}

	public static void sendMeritSync(ServerPlayer player, int merit, String formId) {
		// canSend is false for a client with no receiver for this type, so such a player gets
		// nothing, with no error.
		if (ServerPlayNetworking.canSend(player, MeritSyncPayload.TYPE)) {
			ServerPlayNetworking.send(player, new MeritSyncPayload(merit, formId));
		}
	}

	public static void broadcastFormSync(ServerPlayer player, String formId) {
		MinecraftServer server = player.level().getServer();
		// No server means no player list, so nothing is sent.
		if (server == null) {
			return;
		}
		PlayerList playerList = server.getPlayerList();
		// Built once and reused for each target; the entity id tells receivers whose form changed.
		FormSyncPayload payload = new FormSyncPayload(player.getId(), formId);
		for (ServerPlayer target : playerList.getPlayers()) {
			if (ServerPlayNetworking.canSend(target, FormSyncPayload.TYPE)) {
				ServerPlayNetworking.send(target, payload);
			}
		}
	}

	public static void broadcastHeldItemsSync(ServerPlayer player, boolean hidden) {
		MinecraftServer server = player.level().getServer();
		if (server == null) {
			return;
		}
		PlayerList playerList = server.getPlayerList();
		HeldItemsSyncPayload payload = new HeldItemsSyncPayload(player.getId(), hidden);
		for (ServerPlayer target : playerList.getPlayers()) {
			if (ServerPlayNetworking.canSend(target, HeldItemsSyncPayload.TYPE)) {
				ServerPlayNetworking.send(target, payload);
			}
		}
	}
}
