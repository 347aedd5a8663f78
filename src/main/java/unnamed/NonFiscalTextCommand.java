/*
 * Requests printing of non-fiscal text. The text is cut to its first 28 characters, and null or
 * empty text becomes "empty text". The data bytes are those characters as ASCII.
 */
package unnamed;

public final class NonFiscalTextCommand extends EcrRequest {

    private String text;

    public NonFiscalTextCommand(final String text) {
        super(EcrCommandType.PRINTING_OF_NON_FISCAL_TEXT);
        if (text != null && text.length() > 0) {
            if (text.length() > 28) {
                this.text = text.substring(0, 28);
            } else {
                this.text = text;
            }
        } else {
            this.text = "empty text";
        }
    }

    @Override
    protected final byte[] buildDataBytes() {
        byte[] messageBytes = new byte[this.text.length()];
        ByteUtil.copyAsciiBytes(text, messageBytes, 0, text.length());
        return messageBytes;
    }
}
