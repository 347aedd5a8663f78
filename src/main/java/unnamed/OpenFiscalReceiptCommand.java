/*
 * Builds a command of type 0x30 carrying a fixed five-byte payload set here.
 */
package unnamed;

/**
 * Deschidere receipt (fiscal).
 */
public final class OpenFiscalReceiptCommand extends EcrCommand {

    public OpenFiscalReceiptCommand() {
        this.type = 0x30;
        data = new byte[5];
        data[0] = 0x31;
        data[1] = 0x2C;
        data[2] = 0x30;
        data[3] = 0x2C;
        data[4] = 0x31;
    }
}
