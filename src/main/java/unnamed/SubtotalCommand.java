package unnamed;

/**
 * This command:
 * - creates subtotal of current fiscal receipt
 * - modifies total sum by a specified percent, limited to the range -99.99 .. 99.99
 */

public final class SubtotalCommand
        extends EcrRequest {
    private double percent = 0;

    public SubtotalCommand(final double percent) {
        super(EcrCommandType.SUBTOTAL);
        // Values are clamped to just under plus or minus 99.99 (a float-rounded bound), so e.g.
        // 150 becomes about 99.99; zero stays exactly zero.
        this.percent = percent == 0 ? 0 : percent > 0 ? Math.min(percent, 99.98999786376953) : Math.max(percent, -99.98999786376953);
    }

    @Override
    protected final byte[] buildDataBytes() {
        final String percentString = NumberFormatUtils.formatInteger(this.percent);
        // The fixed "00," prefix takes three bytes ahead of the formatted percent.
        final byte[] dataBytes     = new byte[3 + percentString.length()];
        dataBytes[0] = '0';
        dataBytes[1] = '0';
        dataBytes[2] = ',';
        ByteUtil.copyAsciiBytes(percentString, dataBytes, 3, percentString.length());
        return dataBytes;
    }
}
