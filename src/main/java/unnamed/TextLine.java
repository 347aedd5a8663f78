/*
 * Printer command 54 whose data is CMD followed by the text bytes; the constructor builds it
 * through getBytes(0).
 */
package unnamed;

import java.io.Serializable;

public final class TextLine extends PrinterCommand implements Serializable {
 
	private static final long serialVersionUID = 2872825453895697865L;
	private static byte CMD = (byte)54;
    private String text;

    public TextLine(String text) {
        this.text = text;
        this.getBytes(0);
    }

    @Override
    protected final byte[] buildData() {
        // text must be non-null. The array is sized from the String length, so it fits only when
        // stringToBytes yields one byte per character.
        byte[] data = new byte[this.text.length() + 1];
        data[0] = CMD;
        byte[] textBytes = PrinterUtils.stringToBytes(this.text);
        System.arraycopy(textBytes, 0, data, 1, textBytes.length);
        return data;
    }
}
