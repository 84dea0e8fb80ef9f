package com.wellebex.gmubase.utils;

/**
 * Placeholder for page guide overlays; pages hold a reference but no guide behaviour is defined.
 */
public class GuideUtil {
}
