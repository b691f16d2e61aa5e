package com.github.mitetra.rebirthascreatures.reincarnation;

import java.util.HashMap;
import java.util.Map;

/**
 * Tracks how many times a player has reincarnated into each form.
 * A form's bond counts as unlocked once it has been chosen 5 times.
 */
public final class FormBondSystem {
	private static final int BOND_THRESHOLD = 5;

	private FormBondSystem() {
	}

	/**
	 * Records a reincarnation into the given form and increments its bond count.
	 * Returns true only when the count has just reached the threshold.
	 */
	public static boolean recordReincarnation(ReincarnationState state, String formId) {
		Map<String, Integer> bonds = getBonds(state);
		// A form never chosen starts at 0, so its first reincarnation stores 1.
		int count = bonds.getOrDefault(formId, 0) + 1;
		bonds.put(formId, count);
		saveBonds(state, bonds);

		// Equality, not >=, so this is true once: on the 5th choice; the 6th returns false
		// although isBondUnlocked stays true.
		if (count == BOND_THRESHOLD) {
			return true; // Newly unlocked
		}
		return false;
	}

	public static boolean isBondUnlocked(ReincarnationState state, String formId) {
		return getBonds(state).getOrDefault(formId, 0) >= BOND_THRESHOLD;
	}

	public static int getFormCount(ReincarnationState state, String formId) {
		return getBonds(state).getOrDefault(formId, 0);
	}

	private static Map<String, Integer> getBonds(ReincarnationState state) {
		// A missing map is created and stored, so even read-only calls leave an empty map on the
		// state.
		Map<String, Integer> bonds = state.getBondData();
		if (bonds == null) {
			bonds = new HashMap<>();
			state.setBondData(bonds);
		}
		return bonds;
	}

	private static void saveBonds(ReincarnationState state, Map<String, Integer> bonds) {
		state.setBondData(bonds);
	}
}
