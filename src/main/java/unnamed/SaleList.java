/*
 * Order item that collects text lines as non-fiscal text commands; getSales returns a copy, so
 * adding to or removing from it leaves the stored list unchanged.
 */
package unnamed;

import java.util.Vector;

/**
 * Text lines of a non-fiscal order.
 *
 */

public final class SaleList extends OrderItem {

    private Vector sales = new Vector();

    public final void addSale(String text) {
        NonFiscalTextCommand saleCmd = new NonFiscalTextCommand(text);
        sales.add(saleCmd);
    }

    public final Vector getSales() {
        return (Vector) sales.clone();
    }

}
