/*
 * Maps ErrorSeverity ordinals to switch case numbers: IGNORE_FILE to 1, ERROR to 2, every other
 * severity to 0.
 */
package unnamed;

public final class ErrorTypeSwitchMap {
    public static final int[] $SwitchMap$unnamed$ErrorSeverity = new int[ErrorSeverity.values().length];

    static {
        try {
            $SwitchMap$unnamed$ErrorSeverity[ErrorSeverity.IGNORE_FILE.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$unnamed$ErrorSeverity[ErrorSeverity.ERROR.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
    }
}
