/*
 * Holds this module's version string in one mutable static field.
 */
package com.wellebex.gmubase.manager;

public class ModuleVersion {

    public static String version = "2.32.26.20210702";
}
