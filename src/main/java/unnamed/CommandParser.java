/*
 * Turns text item lines into framed device commands and decodes device replies into ArrivedMessage
 * objects. parseItem picks a handler by the line's first character and rewrites the line into a
 * command string. It wraps that string with buildMessage and returns it in a Product together with
 * the original line. parseResponseBytes reads the reply's serial prefix and counts ';' separators.
 * At the third field it marks an error, sets a type code, or hands the whole reply to parseTypeA,
 * which reads numeric fields by position with readField. buildProductList feeds rewritten product
 * lines back through parseItem.
 */
package unnamed;

import java.util.Date;
import java.util.Map;
import java.util.Vector;

/**
 * encoder decoder
 */
public class CommandParser {

    static {
        // Creating a Crc16 here runs that class's initialization when CommandParser is first used,
        // before any checksum is computed.
        new Crc16();
    }

    /**
     * Frames s as LF, the characters of s, CR, then the CRC16 high byte and low byte. The checksum
     * covers the characters plus CR but not the leading LF. For "F;;;;;;" (7 characters) the
     * result is 11 bytes and the CRC runs over 8 of them. Each char keeps only its low 8 bits.
     */
    private static byte[] buildMessage(String s) {
        // The checksum input holds s plus the CR in 256 bytes, so s must be at most 255 characters
        // or this method throws ArrayIndexOutOfBoundsException.
        byte[] cb = new byte[256];
        byte[] ret = new byte[s.length() + 4];
        String c = s;

        AppLogger.debug("Wrapper", "TEXT = " + c);

        int p = 0;
        ret[p++]  = 10;
        int i;
        for (i = 0; i < c.length(); i++) {
            cb[i] = ret[p++] = (byte) c.charAt(i);
        }
        cb[i++] = 13;
        ret[p++] = 13;
        int crc = Crc16.checksum(cb, i);
        // The first cast keeps bits 8 to 15 of crc and the next line keeps bits 0 to 7, so the
        // high byte goes out first.
        ret[p++] = (byte) (crc >> 8);
        ret[p] = (byte) crc;

        return ret;
    }

    public static ArrivedMessage parseResponse(RawMessage raw) {
        return parseResponseBytes(raw.data, raw.data.length);
    }

    /**
     * Only the first size bytes are scanned for fields, but the serial and the hex log use the
     * whole array. A size above c.length throws inside the try and ends in the catch below.
     */
    public static ArrivedMessage parseResponseBytes(byte[] c, int size) {
        String debugHex = LicenseRequestData.toHex(c);
        final ArrivedMessage z = new ArrivedMessage(c);
        Date crtTime = new Date();
        StringBuilder sb = new StringBuilder();
        try {
            int fpos = 0;
            sb.delete(0, sb.length());
            // serial is the first six bytes read as characters, or fewer if the reply is shorter.
            for (int i = 0; i < c.length && i < 6; i++) {
                sb.append((char) c[i]);
            }
            z.serial = sb.toString();
            sb.delete(0, sb.length());

            for (int i = 0; i < size; i++) {
                // fpos counts the ';' seen so far, so this branch looks at bytes of the third
                // field. For "ABC123;x;A;..." the 'A' after the second ';' sends the reply to
                // parseTypeA.
                if (fpos == 2) {
                    switch ((char) c[i]) {
                        case 'F':
                            AppLogger.warning(CommandParser.class.getName(), "\nWARNING: RESPONSE NOT A: \n" + debugHex);
                            // 'F' and 'B' end parsing with the error marking: type 5 and flaggedOk
                            // set.
                            return markErrorResponse(z);
                        case 'A':
                            return parseTypeA(z, c);

                        case 'B':
                            AppLogger.warning(CommandParser.class.getName(), "\nWARNING: RESPONSE NOT A: \n" + debugHex);
                            return markErrorResponse(z);
                        // Codes '1', '3' and '7' set type 2, 3 and 4 and keep scanning instead of
                        // returning.
                        case '1':
                            AppLogger.warning(CommandParser.class.getName(), "\nWARNING: RESPONSE NOT A: \n" + debugHex);
                            z.type = 2;
                            break;
                        case '3':
                            AppLogger.warning(CommandParser.class.getName(), "\nWARNING: RESPONSE NOT A: \n" + debugHex);
                            z.type = 3;
                            break;
                        case '7':
                            AppLogger.warning(CommandParser.class.getName(), "\nWARNING: RESPONSE NOT A: \n" + debugHex);
                            z.type = 4;
                            break;
                        default:
                            break;
                    }
                    // skip the type character
                    i++;
                }
                // The i < size guard is needed because of the skip above. fpos stays 2 until a ';'
                // is seen at an examined position, so the switch can run again on later bytes of
                // the same field.
                if (i < size && c[i] == ';') {
                    fpos++;
                }
            }
            // When no third-field code ended the scan, z carries the serial and any type set by
            // '1', '3' or '7'.
            return z;

        } catch (Exception ex) {
            // Any exception, including a NumberFormatException from parseTypeA, returns the partly
            // filled z with flaggedOk set, the same flag that markErrorResponse uses.
            z.flaggedOk = true;
            AppLogger.logException("Wrapper.parse ", ex);
            return z;
        }
    }

    /**
     * Reads fields by position, with j counting ';' from the start of c. Field 1 is the index,
     * field 3 sets notDone, field 5 is bonCount, field 6 is total and field 8 is zCount, after
     * which parsing stops. For "X;12;A;1;;3;4.50;;7;" this gives index 12, notDone false, bonCount
     * 3, total parsed from "4.50" and zCount 7.
     */
    private static ArrivedMessage parseTypeA(ArrivedMessage z, byte[] c) {

        z.type = 5;
        String index;
        StringBuilder sb = new StringBuilder();
        for (int i = 0, j = 0; i < c.length; i++) {
            if (j == 1) {
                // readField returns the position of the field's closing ';', so the check below
                // still advances j. A field with no closing ';' returns its start position, and
                // the loop goes on from the next byte.
                i = readField(sb, c, i);

                index = sb.toString();
                // An empty field gives 0. A non-numeric field throws NumberFormatException up to
                // parseResponseBytes.
                if (index.length() > 0) {
                    z.index = Integer.parseInt(index);
                } else {
                    z.index = 0;
                }
            }
            else if (j == 3) {
                i = readField(sb, c, i);

                if (sb.length() > 0) {
                    z.notDone = false;
                } else {
                    z.notDone = true; // receipt gol!!!
                }
            }
            else if (j == 5) {
                i = readField(sb, c, i);

                String nrBon = sb.toString();
                AppLogger.warning("Wrapper.parseTypeA.nrBon = ", nrBon);
                // An empty bon count leaves bonCount unchanged, unlike index and total, which are
                // set to 0.
                if (nrBon.length() > 0) {
                    z.bonCount = Integer.parseInt(nrBon);
                }
            }
            else if (j == 6) {
                i = readField(sb, c, i);

                String total = sb.toString();
                AppLogger.warning("Wrapper.parseTypeA.total = ", total);
                if (total.length() > 0) {
                    z.total = StringHelper.parseDecimal(total);
                } else {
                    z.total = 0;
                }
            }
            else if (j == 8) {
                // The return value is not needed because the loop ends right after this field.
                readField(sb, c, i);

                String nrZ = sb.toString();
                AppLogger.warning("Wrapper.parseTypeA.nrZ", nrZ);
                if (nrZ.length() > 0) {
                    z.zCount = Integer.parseInt(nrZ);
                }
                break;
            }

            if (c[i] == ';') {
                j++;
            }
        }

        return z;
    }

    /**
     * Clears sb and appends bytes from i up to the next ';' as chars. Returns the position of that
     * ';', or i unchanged when the array ends first.
     */
    private static int readField(StringBuilder sb, byte[] c, int i) {
        int k = i;
        sb.delete(0, sb.length());
        for (; i < c.length; i++) {
            byte cc = c[i];
            if (cc == ';') {
                k = i;
                break;
            }
            sb.append((char) cc);
        }

        return k;
    }

    /**
     * Gives the same type 5 as a type-A reply; only flaggedOk tells them apart.
     */
    private static ArrivedMessage markErrorResponse(ArrivedMessage z) {
        z.type = 5;
        z.flaggedOk = true;
        return z;

    }

    /**
     * Dispatches on the first character of s and returns a Product holding the framed command and
     * s itself. An unknown lead character, an unmatched 'C' or 'A' subtype, or any exception
     * inside the try returns null. When positive, decPos shifts the 'S' price and decPosT the 'T'
     * amount through StringHelper.insertDecimalPoint; m remaps the 'T' code.
     */
    public static Product parseItem(String s, int decPos, int decPosT, Map<Integer, Integer> m) {
        // This runs before the try, so an empty s throws StringIndexOutOfBoundsException to the
        // caller instead of returning null.
        char indexc = s.charAt(0);
        try {
            switch (indexc) {
                // 'S' lines look like "S,12,x;COLA;250;1;U;1;1;". The number runs from position 2
                // to the next ',', then name, price, quantity, unit, department and tax follow as
                // ';' fields. A missing ';' makes indexOf return -1 and substring throw, which
                // ends in null.
                case 'S': {
                    int start = 2;
                    int index = s.indexOf(',', start);
                    String productNumber = s.substring(start, index);

                    start = s.indexOf(';', start) + 1;
                    index = s.indexOf(';', start);
                    String productName = s.substring(start, index);

                    start = s.indexOf(';', start) + 1;
                    index = s.indexOf(';', start);
                    String productPrice = s.substring(start, index);

                    start = s.indexOf(';', start) + 1;
                    index = s.indexOf(';', start);
                    String productQuantity = s.substring(start, index);

                    start = s.indexOf(';', start) + 1;
                    index = s.indexOf(';', start);
                    String productUM = s.substring(start, index);

                    start = s.indexOf(';', start) + 1;
                    index = s.indexOf(';', start);
                    String productDepartment = s.substring(start, index);
                    String productDepartmentWrap = productDepartment;

                    start = s.indexOf(';', start) + 1;
                    index = s.indexOf(';', start);
                    String tax = s.substring(start, index);

                    // pad the name to a fixed length
                    String paddedName = StringHelper.pad(22, productName, ' ', false).toUpperCase();

                    if (decPos > 0) {
                        productPrice = StringHelper.insertDecimalPoint(productPrice, decPos);
                    }
                    double price = StringHelper.parseDouble(productPrice);
                    double quantity = StringHelper.parseDouble(productQuantity);
                    // Flipping both signs turns a price of -2.50 with quantity 1 into 2.50 with
                    // quantity -1, so the sign is carried by the quantity.
                    if (price < 0) { // this is a void, restore the values
                        price = -price;
                        quantity = -quantity;
                    }

                    String optionsPart = ";" + NumberFormatUtils.formatInteger(price) + ";"
                            + NumberFormatUtils.formatLong(quantity) + ";"
                            + productUM + ";"
                            + productDepartmentWrap + ";"
                            + tax
                            + ";0"
                            + ";0"
                            + ";";

                    // The example line becomes "L;12;" plus the padded uppercase name, then the
                    // formatted price and quantity, then ";U;1;1;0;0;".
                    String fullmessage = "L;"
                            + productNumber + ";"
                            + paddedName
                            + optionsPart;

                    // The cast truncates a fractional quantity, while the command text uses
                    // NumberFormatUtils.formatLong on the double.
                    Product product = new Product(buildMessage(fullmessage), productName, price, (int) quantity, s);
                    return product;
                }
                case 'D':
                    break;
                // 'C' resends everything from the first ';' behind a 'C'. Field 1 chooses the
                // kind, 1 for DISCOUNT and 0 for ADAOS, and field 2 is the value. "C;1;10;" gives
                // DISCOUNT with 10.0. Any other code gives null, and a non-integer code throws
                // into the catch.
                case 'C': {
                    int start = s.indexOf(';');
                    String fullmessage2 = "C" + s.substring(start, s.length());

                    int start2 = s.indexOf(';', 0) + 1;
                    int index = s.indexOf(';', start2);
                    String charge = s.substring(start2, index);

                    start2 = s.indexOf(';', start2) + 1;
                    index = s.indexOf(';', start2);
                    String percentOrAmount = s.substring(start2, index);

                    int iCharge = Integer.parseInt(charge);
                    double fPercentOrAmount = StringHelper.parseDouble(percentOrAmount);
                    if (iCharge == 1) {
                        return new Product(buildMessage(fullmessage2), fPercentOrAmount, ItemType.DISCOUNT, s);
                    } else if (iCharge == 0) {
                        return new Product(buildMessage(fullmessage2), fPercentOrAmount, ItemType.ADAOS, s);
                    } else {
                        return null;
                    }
                }
                // 'T' splits on ';'. With no code field, or a code that is not an integer, it
                // sends code 0.
                case 'T': {
                    Vector<String> v = StringHelper.split(s, ';');
                    if (v.size() <= 1) {
                        return new Product(buildMessage("E;0;;;;;"), ItemType.TOTAL, s);
                    }
                    if (v.size() >= 2) {
                        String fullmessage;
                        String x = v.get(1);
                        if (!Validator.isInteger(x)) {
                            return new Product(buildMessage("E;0;;;;;"), ItemType.TOTAL, s);
                        }
                        Integer xCode = Integer.parseInt(x);
                        // The map is applied before the copy check, so a code mapped to 8 becomes
                        // a COPIE item.
                        if (m != null) {
                            Integer xx = m.get(xCode);
                            if (xx != null) {
                                xCode = xx;
                            }
                        }
                        if (xCode == 0x8) {
                            return new Product(buildMessage("E;8;;;;;"), ItemType.COPIE, s);
                        } else if (v.size() <= 2) {
                            fullmessage = "E;" + xCode + ";;;;;";
                            return new Product(buildMessage(fullmessage), ItemType.TOTAL, s);
                        } else {
                            String p = v.get(2);
                            // An amount is shifted by decPosT when positive, rounded to 2 decimals
                            // and formatted with formatInteger. An amount that is not decimal is
                            // dropped, and only the code is sent.
                            if (Validator.isDecimal(p)) {
                                if (decPosT > 0) {
                                    p = StringHelper.insertDecimalPoint(p, decPosT);
                                }
                                double pd = Double.parseDouble(p);
                                pd = MathUtil.roundDecimalSafe(pd, 2);

                                fullmessage = xCode + ";" + NumberFormatUtils.formatInteger(pd) + ";;;;";

                                fullmessage = "E;" + fullmessage;
                                return new Product(buildMessage(fullmessage), ItemType.TOTAL, s);
                            } else {
                                fullmessage = "E;" + xCode + ";;;;;";
                                return new Product(buildMessage(fullmessage), ItemType.TOTAL, s);
                            }
                        }
                    }
                    break;
                }
                case 'F': {
                    String fullmessage = "F;;;;;;";
                    return new Product(buildMessage(fullmessage), ItemType.DEBLOCARE_TASTATURA, s);
                }
                case 'H': {
                    String fullmessage = "H;;;;;;";
                    return new Product(buildMessage(fullmessage), ItemType.BLOCARE_TASTATURA, s);
                }
                // 'P' and 'K' both become uppercase 'X' text lines. 'P' keeps its ';' fields,
                // while "K;ro123" becomes "X;CUI: RO123;".
                case 'P': {
                    int start = s.indexOf(';');
                    String fullmessage = "X" + s.substring(start, s.length()).toUpperCase();
                    return new Product(buildMessage(fullmessage), ItemType.COMMENTS, s);
                }
                case 'K': {
                    int start = s.indexOf(';');
                    String fullmessage = "X;CUI: " + s.substring(start + 1, s.length()).toUpperCase() + ";";
                    return new Product(buildMessage(fullmessage), ItemType.COMMENTS, s);
                }
                case 'I': {
                    int start = s.indexOf(';');
                    String fullmessage = "I" + s.substring(start, s.length());
                    return new Product(buildMessage(fullmessage), ItemType.SERTAR, s);
                }
                // Only an uppercase 'X' or 'Z' counts, and X is checked first. With neither the
                // result is null, and with no ';' substring(-1) throws, which also gives null.
                case 'A': {
                    int start = s.indexOf(';');
                    String fullmessage = "A" + s.substring(start, s.length());

                    if (fullmessage.contains("X")) {
                        return new Product(buildMessage(fullmessage), ItemType.X, s);
                    }
                    if (fullmessage.contains("Z")) {
                        return new Product(buildMessage(fullmessage), ItemType.ZGOLIRE, s);
                    }
                    return null;
                }
                // Any '0' after the first ';' selects the X report, as in "Z;0"; anything else
                // sends the Z report. With no ';' at all, substring(-1) throws and null is
                // returned.
                case 'Z': {
                    int start = s.indexOf(';');
                    String fullmessage = s.substring(start, s.length());
                    if (fullmessage.contains("0")) {
                        fullmessage = "A;;;X;;;";
                        AppLogger.debug("Wrapper", "X : fullmessage : \"" + fullmessage + "\"");
                        return new Product(buildMessage(fullmessage), ItemType.X, s);
                    }
                    fullmessage = "A;;;Z;;;";
                    AppLogger.debug("Wrapper", "Z : fullmessage : \"" + fullmessage + "\"");
                    return new Product(buildMessage(fullmessage), ItemType.ZGOLIRE, s);
                }
                case 'X': {
                    String fullmessage = "A;;;X;;;";
                    return new Product(buildMessage(fullmessage), ItemType.X, s);
                }
                default:
                    return null;
            }
            // 'D' is handled as a copy request
            return new Product(buildMessage("E;8;;;;;"), ItemType.COPIE, s);
        } catch (Exception ex) {
            AppLogger.logException(CommandParser.class.getName(), ex);
            return null;
        }
    }

    /**
     * Runs a fixed 'T' line through parseItem with no decimal shifts and no code map.
     */
    public static Product testItem() {
        return parseItem("T,1,______,_,__;", 0, 0, null);

    }

    /**
     * Builds a 'P' item, so the fixed text is sent as an uppercase 'X' line.
     */
    public static Product NoLicense() {
        return parseItem("P;----------------;NO LICENSE;----------------;VENDOR.EXAMPLE;----------------;", 0, 0, null);
    }

    /**
     * Builds a list of items with negated quantities for the sold products.
     */
    public static Vector buildProductList(Vector vPrf) {
        Vector vProducts = new Vector();
        for (int j = 0; j < vPrf.size(); j++) {
            // process product lines
            Product product = (Product) vPrf.get(j);
            // Only PRODUCT items with a positive quantity are reversed. Other items, and lines
            // that parseItem rejects, are left out of the result.
            if (product.getItemType() == ItemType.PRODUCT && product.getItemQuantity() > 0) {
                String l = product.getSource();

                // Walks the stored 'S' line the same way parseItem does to find name, price and
                // quantity. A malformed line throws out of this method, since nothing here
                // catches.
                int start2 = 2;
                int index2 = l.indexOf(',', start2);
                // fails on lines without a product number
                l.substring(start2, index2);
                start2 = l.indexOf(';', start2) + 1;
                index2 = l.indexOf(';', start2);
                String sPrfName = l.substring(start2, index2);
                start2 = l.indexOf(';', start2) + 1;
                index2 = l.indexOf(';', start2);
                String sPrfPrice = l.substring(start2, index2);
                start2 = l.indexOf(';', start2) + 1;
                index2 = l.indexOf(';', start2);
                String sPrfQuantity = "-" + l.substring(start2, index2);

                // Rebuilds the line from the prefix up to the first ';', the name cut to 22
                // characters, the price, the quantity with '-' in front, and the rest from the ';'
                // after the quantity. "S,12,x;COLA;250;2;U;1;1;" becomes
                // "S,12,x;COLA;250;-2;U;1;1;".
                String fullprf = l.substring(0, l.indexOf(';') + 1)
                        + (sPrfName.length() > 22 ? sPrfName.substring(0, 22) : sPrfName)
                        + ";"
                        + sPrfPrice
                        + ";"
                        + sPrfQuantity
                        + l.substring(index2, l.length());

                // Re-parsed with decPos 0 and no map, so the price text is used as it stands in
                // the source line.
                Product productfull = parseItem(fullprf, 0, 0, null);
                if (productfull != null) {
                    vProducts.add(productfull);
                }
            }
        }
        return vProducts;
    }
}
