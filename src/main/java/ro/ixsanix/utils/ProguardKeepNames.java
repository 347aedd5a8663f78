package ro.ixsanix.utils;

/**
 * Marker for the obfuscator: the names of an implementing class are kept as written.
 */
public interface ProguardKeepNames {
}
