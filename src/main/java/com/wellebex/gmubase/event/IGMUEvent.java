package com.wellebex.gmubase.event;

/**
 * Event interface a host may register with GmuManager for its pages.
 */
public interface IGMUEvent {
}
