/*
 * Checked exception whose toString returns a fixed text instead of a message.
 */
package unnamed;

public final class AcquireLockTimeoutException extends Exception {
    @Override
    public final String toString() {
        return "AcquireLockTimeoutException exception";
    }
}
