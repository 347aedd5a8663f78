/*
 * Three severity levels an error can be given.
 */
package unnamed;

public enum ErrorSeverity {WARNING, ERROR, IGNORE_FILE}
