package unnamed;

/**
 * This kind of commands are <i>FISCAL</i>. Actually this kind of text is printed
 * on ECR fiscal receipt.<br>
 *
 */
public final class TextPrintCommand extends EcrRequest {

    private String text;

    /**
     * Printed on the fiscal receipt itself.
     */
    public TextPrintCommand(String text) {
        super(EcrCommandType.FISCAL_TEXT_PRINTING);
        this.text = text;
        if (!Validator.isNotBlank(this.text)) {
            // A blank or null text becomes one space so the command always has at least one byte.
            this.text = " ";
        }
        //Max. number of characters for one command is 28.
        if (this.text.length() > 28) {
            this.text = this.text.substring(0, 28);
        }
    }

    @Override
    protected final byte[] buildDataBytes() {

        // One byte per character, at most 28.
        byte[] buffer = new byte[text.length()];
        ByteUtil.copyAsciiBytes(text, buffer, 0, text.length());
        return buffer;

    }

    @Override
    public final String toString() {
        return "\n\t\tFiscalTextPrint {" +
                " text='" + text + '\'' +
                " }";
    }

}
