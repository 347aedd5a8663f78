package unnamed;

/**
 * Comanda de inchidere a bonului.
 */
public final class ClosingReceiptCommand extends EcrCommand {

    public ClosingReceiptCommand() {
        this.type = 0x38;
    }

}
