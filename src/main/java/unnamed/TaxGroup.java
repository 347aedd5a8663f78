package unnamed;

/**
 * VAT group of a sale line; the letter is the byte sent after the tax group opcode and the VAT code read from
 * the command file.
 */
public enum TaxGroup {
    A('A'), B('B'), C('C'), D('D'), E('E');

    private byte id;

    private TaxGroup(char id) {
        // The cast keeps the ASCII code, so 'A' becomes 65.
        this.id = (byte)id;
    }

    public final byte getId() {
        return this.id;
    }
}
