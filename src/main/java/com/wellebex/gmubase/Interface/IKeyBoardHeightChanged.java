/*
 * Single callback that carries the new soft keyboard height.
 */
package com.wellebex.gmubase.Interface;

/**
 * Told the soft keyboard height whenever it changes.
 */
public interface IKeyBoardHeightChanged {
	void onChanged(int height);
}
