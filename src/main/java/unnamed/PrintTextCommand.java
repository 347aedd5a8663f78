package unnamed;

public final class PrintTextCommand extends EcrCommand {

    public PrintTextCommand() {
        // Stores 0x82 as a signed byte value.
        this.type = 0x82 - 0x100;
    }

    /**
     * Tipareste textul <code>info</code>.
     */
    public PrintTextCommand(String info) {
        this.type = 0x36;
        // Uses the platform default charset, so non-ASCII text depends on the JVM's settings.
        this.data = info.getBytes();
    }

    /**
     * Comanda 0x46 cu suma <code>announce</code>.
     */
    public PrintTextCommand(double announce) {
        this.type = 0x46;
        this.data = ReceiptFormat.formatAmount(announce).getBytes();
    }

    /**
     * Plata.
     * <p>
     * \t <text> <suma>
     * <p>
     */
    public PrintTextCommand(String text, double frm) {
        this.type = 0x35;
        String lastdata = "" + '\t' + text + ReceiptFormat.formatAmount(frm);
        this.data = lastdata.getBytes();
    }

    /**
     * @param quantity 	cantitatea
     * @param price 	pretul unei unitati
     * @param product 	numele produsului
     * @param vat 		cota TVA
     * @param adaos 	procentul de adaos
     */
    public PrintTextCommand(double quantity, double price, String product, char vat, double adaos) {

        this.type = 0x31;
        // Sale data: newline, product name fixed to 28 characters, tab, VAT code, quantity*price,
        // then ";" and the markup only when it is non-zero.
        String lastdata = "" + '\n'
                + ReceiptFormat.padOrTruncate(product, ' ')  + '\t' + vat
                + ReceiptFormat.formatAmount(quantity) + "*" + ReceiptFormat.formatAmount(price);

        if (adaos != 0.0) {
            lastdata += ";";
            lastdata += ReceiptFormat.formatAmount(adaos);
		}
        
        this.data = lastdata.getBytes();
    }

}
