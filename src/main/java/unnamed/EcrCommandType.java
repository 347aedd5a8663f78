/*
 * Maps each command kind the cash register understands to its one-byte id, with NOT_USED holding
 * 0x00. All ids are distinct, so a byte matches at most one constant.
 */
package unnamed;

public enum EcrCommandType {

    OPENING_A_FISCAL_RECEIPT((byte) 0x30),
    SALE_REGISTRATION((byte) 0x31),
    FISCAL_TEXT_PRINTING((byte) 0x36),
    SUBTOTAL((byte) 0x33),
    PAYMENT((byte) 0x35),
    CLOSING_A_FISCAL_RECEIPT((byte) 0x38),
    OPENING_A_NON_FISCAL_RECEIPT((byte) 0x26),
    PRINTING_OF_NON_FISCAL_TEXT((byte) 0x2A),
    CLOSING_A_NON_FISCAL_RECEIPT((byte) 0x27),
    DATE_AND_TIME_SETTING((byte) 0x3D),
    DATE_AND_TIME_OF_THE_ECR((byte) 0x3E),
    FISCAL_RECEIPT_STATUS((byte) 0x4C),
    
    /** Raport zilnic sau periodic */
    DAILY_REPORT_AND_PERIODIC_REPORT((byte) 0x45),
    
    RECEIPT_CANCELLATION((byte) 0x82),
    PAPER_FEED((byte) 0x2c),
    PAYMENT_AMOUNTS((byte) 0x6E),
    RESETTING_OF_AN_OPERATOR_REPORT((byte) 0x68),
    OPERATORS_REPORT((byte) 0x69),

    NOT_USED((byte) 0x00);

    public final byte id;

    EcrCommandType(final byte id) {
        this.id = id;
    }

    public final byte getId() {
        return id;
    }

    /**
     * Linear search over values(); returns null for an unknown byte, and 0x00 yields NOT_USED.
     * 0x82 is stored as a negative byte, so compare with a byte, not an int.
     */
    public static EcrCommandType cmdForId(final byte id) {
        EcrCommandType result = null;
        for (EcrCommandType tt : values()) {
            if (tt.id == id) {
                result = tt;
                break;
            }
        }
        return result;
    }
}
