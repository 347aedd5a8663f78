/*
 * Maps each payment kind to the single ASCII letter byte that PaymentCommand writes after its tab
 * separator.
 */
package unnamed;

public enum PaymentType {
    CASH('P'), CC('N'), CHECK('C'), CARD('D'), COUPON('B');

    private byte id;

    private PaymentType(char id) {
        this.id = (byte)id;
    }

    public final byte getId() {
        return this.id;
    }
}
