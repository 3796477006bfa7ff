package com.sytalin.vellum.client.hud;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * Client-side battle check for the in-battle visibility flag. Reflects once on
 * Cobblemon's {@code CobblemonClient.INSTANCE} and its {@code getBattle()};
 * reports no battle when Cobblemon is absent or the lookup fails.
 */
public final class BattleState {
	private static boolean resolved;
	private static Object client;
	private static Method getBattle;

	private BattleState() {}

	public static boolean inBattle() {
		// The lookup runs once; after a failure it is never retried, so a missing Cobblemon costs
		// a single attempt.
		if (!resolved) {
			resolved = true;
			try {
				Class<?> c = Class.forName("com.cobblemon.mod.common.client.CobblemonClient");
				Field instance = c.getField("INSTANCE");
				client = instance.get(null);
				getBattle = c.getMethod("getBattle");
			} catch (Throwable t) {
				client = null;
				getBattle = null;
			}
		}
		if (getBattle == null) {
			return false;
		}
		try {
			// Any non-null battle object counts as a battle; an exception during the call reports
			// no battle.
			return getBattle.invoke(client) != null;
		} catch (Throwable t) {
			return false;
		}
	}
}
