package unnamed;

/**
 * Simple sale registration command.
 *
 */

public final class SaleCommand extends EcrRequest {

    private String name;
    private TaxGroup taxGroup;
    private double price;
    private double quantity;
    private double percent;

    public SaleCommand(String name, double price, double quantity) {
        this(name, price, quantity, null);
    }

    public SaleCommand(String name, double price, double quantity, double percent) {
        this(name, price, quantity, null, percent);
    }

    public SaleCommand(String name, double price, double quantity, TaxGroup taxGroup) {
        this(name, price, quantity, taxGroup, 0d);
    }

    /**
     * Main .ctor 
     * @param percent is applied as a negative percent in case is a negative value and positive in the other way.
     * A negative percentage (discount amount) can not be higher (as in the absolute value) than +99.99%. 
     * The same holds for discount percentage.
     */
    public SaleCommand(String name, double price, double quantity, TaxGroup taxGroup, double percent) {
        super(EcrCommandType.SALE_REGISTRATION);
        // Names are cut to 24 characters; null stays null and is later sent as no name field.
        this.name = name == null ? null : (name.length() > 24 ? name.substring(0, 24) : name);
        // Tax group A when none is given.
        this.taxGroup = taxGroup == null ? TaxGroup.A : taxGroup;
        this.price = price;
        this.quantity = quantity;
        setPercent(percent);
    }

    public final void setPercent(double percent) {
        //Supports values between -99.99 and +99.99.
        this.percent = percent == 0 ? 0 :
                (percent > 0 ? Math.min(percent, 99.98999786376953) :
                        Math.max(percent, -99.98999786376953));
    }

    @Override
    protected final byte[] buildDataBytes() {

        String decodedName = name == null ? "" : name;
        String decodedPrice = NumberFormatUtils.formatInteger(price);
        String decodedQuantity = NumberFormatUtils.formatLong(quantity);
        String decodedPercent = NumberFormatUtils.formatInteger(percent);

        // Size is counted field by field so it matches exactly the bytes written below.
        int size = 0;
        int skipNameBytes = 0;
        if ( decodedName.length() > 0 ) {
            skipNameBytes = 1 /*name opcode*/ + decodedName.length();
        }
        size += skipNameBytes;
        size += 1 /*taxGroup opcode*/ + 1 /*taxGroup byte*/;
        size += decodedPrice.length() + 1 /*separator byte*/;
        size += decodedQuantity.length();
        if ( percent != 0 ) {
            size += 1 /*percent opcode*/ + decodedPercent.length();
        }

        byte[] buffer = new byte[size];

        // Starts at -1 so that with no name the tax-group opcode lands at index 0.
        int index = -1;
        if ( decodedName.length() > 0 ) {
            buffer[0] = 10;
            ByteUtil.copyAsciiBytes(decodedName, buffer, 1, decodedName.length());
            // Points at the last name byte; a 5-char name leaves index at 5.
            index = 1 + (decodedName.length() - 1);
        }

        //Add taxGroup opcode
        index += 1;
        buffer[index] = 9;

        index += 1;
        buffer[index] = taxGroup.getId();

        index += 1;
        ByteUtil.copyAsciiBytes(decodedPrice, buffer, index, decodedPrice.length());
        // Each field leaves index on its own last byte, and the next step advances one before
        // writing.
        index += decodedPrice.length() - 1;

        //Add qty separator bidule
        index += 1;
        // Separator between price and quantity.
        buffer[index] = 42;
        index += 1;
        ByteUtil.copyAsciiBytes(decodedQuantity, buffer, index, decodedQuantity.length());
        index += decodedQuantity.length() - 1;

        if ( percent != 0 ) {
            //Add percent separator bidule
            index += 1;
            // Opcode in front of the percent, written only when percent is nonzero.
            buffer[index] = 44;
            index += 1;
            ByteUtil.copyAsciiBytes(decodedPercent, buffer, index, decodedPercent.length());
            index += decodedPercent.length() - 1;
        }

        return buffer;

    }

    @Override
    public final String toString() {
        return "\n\t\tFiscalSale {" +
                " name='" + name + '\'' +
                ", taxGroup=" + taxGroup +
                ", price=" + price +
                ", quantity=" + quantity +
                ", percent=" + percent +
                " }";
    }

}
