package ro.ixsanix.utils;

/**
 * Marker for the obfuscator: the methods of an implementing class keep their names.
 */
public interface ProguardKeepMethods {
}
