/*
 * Collects the commands of one receipt in insertion order, together with an overall markup
 * percentage. The sender thread writes getSales in order, then removes the receipt from its queue.
 */
package unnamed;

import java.io.Serializable;
import java.util.Vector;

/**
 * Container pentru comenzile de vanzare (inregistrari plata marfa) care sunt
 * tiparite impreuna pe un singur bon.
 */
public final class Receipt2 implements Serializable {

    private Vector<EcrCommand> produse;
    private double adaosTotal;
    private String feedbackFile, feedbackUrl;

    public Receipt2() {
        produse = new Vector();
    }

    public final void addSale(final EcrCommand ecrCommand) {
        // Null commands are dropped without notice.
        if (ecrCommand != null) produse.add(ecrCommand);
    }

    /**
     * Returns the live vector, so changes made by callers alter this receipt.
     */
    public final Vector<EcrCommand> getSales() {
        return produse;
    }

    public final double getAdaosTotal() {
        return adaosTotal;
    }

    public final void setAdaosTotal(final double d) {
        adaosTotal = d;
    }

    @Override
    public final String toString() {
        StringBuffer sb = new StringBuffer("Bon {");
        for (int i=0; i<produse.size(); i++) sb.append("\n\t" + produse.get(i));
        sb.append("\n\tadaos all: " + adaosTotal + "%");
        sb.append("\n}");
        return sb.toString();
    }

}
