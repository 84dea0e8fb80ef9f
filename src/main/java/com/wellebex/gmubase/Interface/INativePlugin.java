package com.wellebex.gmubase.Interface;

/**
 * A native view plugin created by a plugin manager.
 */
public interface INativePlugin {
}
