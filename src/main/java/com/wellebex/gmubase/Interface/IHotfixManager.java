/*
 * A single call both queries for a patch and applies it.
 */
package com.wellebex.gmubase.Interface;

/**
 * Hotfix module: queries the patch server and applies a patch.
 */
public interface IHotfixManager {
	void queryAndPatch();
}
