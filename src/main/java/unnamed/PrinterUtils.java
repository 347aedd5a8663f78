/*
 * Static helpers for printer framing and decoding: one-byte-per-character string conversion, the
 * additive frame checksum, bit extraction from status bytes, byte comparison, date parsing and
 * shared amount formats.
 */
package unnamed;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public final class PrinterUtils {
    /**
     * Prints at most two decimals and no grouping, so 3.0 becomes "3"; preciseAmountFormat allows
     * three.
     */
    public static final DecimalFormat amountFormat = new DecimalFormat("###0.##");
    public static final DecimalFormat preciseAmountFormat = new DecimalFormat("###0.###");
    public static String text;

    static {
        new SimpleDateFormat("ddMMyy");
        text = "";
    }

    /**
     * Keeps only the low 8 bits of each char; bytesToString turns negative bytes into chars above
     * 0xFF7F, so a round trip holds only for chars 0 to 127.
     */
    public static byte[] stringToBytes(final String text) {
        final byte[] result = new byte[text.length()];
        for (int i = 0; i < text.length(); i++) {
            result[i] = (byte) text.charAt(i);
        }
        return result;
    }

    public static String bytesToString(final byte[] bytes) {
        final StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append((char) b);
        }
        return sb.toString();
    }

    /**
     * Sums bytes 1 through length-6 as unsigned values, so the 0x05 marker counts but the start
     * byte and checksum slots do not. The low 16 bits become four digits plus 0x30, zero-padded: a
     * sum of 419 gives 0x30 0x31 0x3A 0x33.
     */
    public static byte[] computeCrc(final byte[] frame) {
        final byte[] inverse = {0x30, 0x30, 0x30, 0x30};
        int sum = 0;
        int ind = 0;
        for (int i = 1; i < frame.length - 5; i++) {
            System.out.print(frame[i] + " ");
            if (frame[i] < 0) {
                sum += frame[i] + 0x100;
            } else {
                sum += frame[i];
            }
        }
        int suma = sum % 0x10000;
        ind = 3;
        while (suma > 0) {
            int rest = suma % 16;
            byte rest1 = (byte) rest;
            inverse[ind] = (byte) (rest1 + 0x30);
            suma /= 16;
            ind--;
        }
        return inverse;
    }

    /**
     * Puts bit i of x at index i, least significant first: 6 gives 0,1,1,0,0,0,0,0. Zero or
     * negative input gives all zeros, and only values below 256 fit the 8 slots.
     */
    public static byte[] intToBits(final int x) {
        int y = x;
        final byte reg[] = new byte[8];
        int i = 0;
        int rest = 0;
        if (y > 0) {
            rest = y % 2;
            reg[i] = (byte) rest;
            y = y / 2;

            while (y > 0) {
                i++;
                rest = y % 2;
                reg[i] = (byte) rest;
                y = y / 2;
            }
        }
        return reg;
    }

    /**
     * Compares only the first first.length positions, so second must be at least that long.
     */
    public static boolean bytesEqual(final byte[] first, final byte[] second) {
        boolean success = true;
        int i = 0;
        byte[] firstBytes = first;
        int k = first.length;
        for (int j = 0; j < k; j++) {
            if (firstBytes[j] != second[i]) {
                success = false;
                break;
            }
            i++;
        }
        return success;
    }



    public static char[] hexDigits() {
        char hexCArray[] = new char[8];
        hexCArray[0] = 'A';
        hexCArray[1] = 'B';
        hexCArray[2] = 'C';
        hexCArray[3] = 'D';
        hexCArray[4] = 'E';
        hexCArray[5] = 'F';
        hexCArray[6] = 'G';
        hexCArray[7] = 'H';
        return hexCArray;
    }

    /**
     * Returns null when the text does not match ddMMyyyy.
     */
    public static Date parseDate(final String text) {
        Date d = null;
        try {
            d = new SimpleDateFormat("ddMMyyyy", Locale.ROOT).parse(text);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return d;
    }

    /**
     * Masking with 0xFF turns a negative byte such as -1 into 255; index must be 0 to 7.
     */
    public static boolean isBitSet(int value, final int index) {
        boolean result = false;
        value &= 0xFF;
        final byte bits[] = intToBits(value);
        if (bits[index] == 1) {
            result = true;
        }
        return result;
    }
}
