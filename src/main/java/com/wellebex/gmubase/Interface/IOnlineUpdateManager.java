package com.wellebex.gmubase.Interface;

/**
 * Online update service.
 */
public interface IOnlineUpdateManager {
}
