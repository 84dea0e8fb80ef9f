package com.wellebex.gmubase.Interface;

/**
 * Mini-app preview package update service.
 */
public interface IPreviewUpdateManager {
}
