/*
 * Closed set of five payment kinds that PaymentLine tags its amount with.
 */
package unnamed;

public enum PaymentType2 {
    CASH, CC, CHECK, CARD, COUPON;
    private PaymentType2() {
    }
}
