package unnamed;

import java.util.Vector;

/**
 * bon fiscal sau nefiscal (cu produs + payments)
 */

public final class Receipt3
        extends OrderItem {
    /**
     * The lists are raw Vectors, so callers cast elements: products are ReceiptItem and payments
     * are PaymentLine.
     */
    private Vector  produse    = new Vector();
    private Vector  comentarii = new Vector();
    private Vector payments = new Vector();
    private double adaosTotal;

    public Receipt3(final int idOrder) {
        this.idOrder = idOrder;
    }

    public Receipt3() {}

    /**
     * adauga produs in lista
     *
     * @param productReceipt produs
     */
    public final void add(final ReceiptItem productReceipt) {
        this.produse.add(productReceipt);
    }

    /**
     * lista produse
     *
     * @return lista de produse in bon
     */
    public final Vector get() {
        // Returns the live list, so changes by the caller alter this receipt.
        return this.produse;
    }

    /**
     * adauga comentariu in lista
     *
     * @param comentariu comentariu nenul
     */
    public final void add(final String comentariu) {
        // Null comments are dropped quietly, so the list never holds null.
        if (comentariu != null) {
            this.comentarii.add(comentariu);
        }
    }

    /**
     * lista comentarilor
     *
     * @return comentarii
     */
    public final Vector getComments() {
        return this.comentarii;
    }

    /**
     * adaos / discount pe tot bonul
     *
     * @return procentul
     */
    public final double getAdaosTotal() {
        return this.adaosTotal;
    }

    /**
     * seteaza procentul
     *
     * @param adaosTotal procentul
     */
    public final void setAdaosTotal(final double adaosTotal) {
        // The percent is stored as given; no clamping is done here.
        this.adaosTotal = adaosTotal;
    }

    /**
     * adauga o plata in lista
     */
    public final void addPayment(PaymentLine payment) {
        // Null is not rejected here, unlike add(String).
        this.payments.add(payment);
    }

    public final Vector getPayments() {
        return this.payments;
    }

    @Override
    public final String toString() {
        // Only products and the percent are printed; comments and payments are left out.
        final StringBuffer buffer = new StringBuffer("Bon {");
        for (int i = 0; i < this.produse.size(); i++) {
            buffer.append("\n\t" + this.produse.get(i));
        }
        buffer.append("\n\t" + "adaos all: " + this.adaosTotal + "%");
        buffer.append("\n}");
        return buffer.toString();
    }

}
