/*
 * Pairs each print mode constant with the integer code that getCod returns.
 */
package unnamed;

public enum PrintMode {
    DETALIAT_PRINT(1),
    SUMAR_PRINT(0);

    private int cod;

    PrintMode(final int aCod) {
        cod = aCod;
    }

    public final int getCod() {
        return cod;
    }
}
