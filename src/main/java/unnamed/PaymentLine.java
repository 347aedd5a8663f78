/*
 * Serializable pairing of an amount and a PaymentType2; the type is fixed at construction while
 * the amount can be changed later through setValue.
 */
package unnamed;

import java.io.Serializable;

public final class PaymentLine implements Serializable {

    private double value;
    private PaymentType2 type;

    public PaymentLine(double value, PaymentType2 type) {
        this.value = value;
        this.type = type;
    }

    public final double getValue() {
        return value;
    }

    public final PaymentType2 getType() {
        return type;
    }

    public final void setValue(double value) {
        this.value = value;
    }
}
