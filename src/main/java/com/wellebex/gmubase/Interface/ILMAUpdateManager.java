package com.wellebex.gmubase.Interface;

/**
 * Mini-app package update service.
 */
public interface ILMAUpdateManager {
}
