/*
 * Builds the open-fiscal-receipt request from an operator number, a password and a fixed till
 * number of 1, sent as the ASCII text "operator,password,till". Out-of-range arguments are
 * replaced by the defaults rather than rejected, so each constructor yields a command with
 * in-range values.
 */
package unnamed;

public final class OpenFiscalReceiptCommand2 extends EcrRequest {
    private int             opNumber;
    private final int       tillNumber = 1;
    private int             password;

    public static final int DEFAULT_OPERATOR = 1;
    public static final int DEFAULT_PASSWORD = 0;

    public OpenFiscalReceiptCommand2(int operatorNumber, int password) {
        super(EcrCommandType.OPENING_A_FISCAL_RECEIPT);
        // Operator must be 1..8 and password 0..999999; e.g. operator 9 becomes 1 and password -5
        // becomes 0.
        opNumber = operatorNumber > 0 && operatorNumber <= 8 ? operatorNumber : DEFAULT_OPERATOR;
        this.password = password >= 0 && password <= 999999 ? password : DEFAULT_PASSWORD;
    }

    public OpenFiscalReceiptCommand2(int operatorNumber) {
        this(operatorNumber, DEFAULT_PASSWORD);
    }

    public OpenFiscalReceiptCommand2() {
        this(DEFAULT_OPERATOR, DEFAULT_PASSWORD);
    }

    @Override
    protected final byte[] buildDataBytes() {
        final String   str0      = Integer.toString(opNumber);
        final String   str1      = Integer.toString(password);
        final String   str2      = Integer.toString(this.tillNumber);
        // Length is the three decimal strings plus two comma bytes; e.g. operator 3, password 1234
        // and till 1 give "3,1234,1", eight bytes.
        final byte[] dataBytes = new byte[str0.length() + 1 + str1.length() + 1 + str2.length()];
        ByteUtil.copyAsciiBytes(str0, dataBytes, 0, str0.length());
        dataBytes[str0.length()] = '\u002C';
        ByteUtil.copyAsciiBytes(str1, dataBytes, 0 + str0.length() + 1, str1.length());
        dataBytes[str0.length() + 1 + str1.length()] = '\u002C';
        ByteUtil.copyAsciiBytes(str2, dataBytes, 0 + str0.length() + 1 + str1.length() + 1, str2.length());
        return dataBytes;
    }

    @Override
    public final String toString() {
        return getClass().getSimpleName();
    }
}
