/*
 * Models one receipt job: the products and raw source text to print, the order it belongs to, and
 * the status the device reports back. casaBon and casaZ start as "-1" and casaExplain as null
 * until the setters or the two-argument constructor fill them. increaseErrCount and
 * isPermanentError count failed attempts and report the receipt as permanently failed from the
 * third failure on.
 */
package ro.ixsanix.ecr.datecs.nativeImpl;

import java.io.Serializable;
import java.util.Collection;
import java.util.Vector;

import ro.ixsanix.utils.ProguardKeepMethods;
import ro.ixsanix.utils.ProguardKeepNames;

import unnamed.BonStatus;
import unnamed.Product;

public class Bon implements Serializable, ProguardKeepMethods, ProguardKeepNames {

    private BonStatus casaExplain;
    private String casaZ = "-1";
    private String casaBon = "-1";
    /**
     * Counts failed print attempts; isPermanentError reads it and nothing in this class resets it.
     */
    private int errorCount = 0;

    private String orderIdentifier;

    public String getOrderIdentifier() {
        return orderIdentifier;
    }

    public int getIdOrder() {
        return idOrder;
    }

    private int idOrder;
    // will hold the bon content
    private String source;

    private Vector<Product> products;

    public Vector<Product> getProducts() {
        // Returns a shallow clone, so adding or removing entries does not touch the stored vector.
        // products is null after the two-argument constructor, and this call then throws
        // NullPointerException.
        return (Vector<Product>) products.clone();
    }

    public void setProducts(Vector products) {
        // The raw vector is stored as given, so later changes by the caller show through here.
        this.products = products;
    }

    /**
     * Construct a bon given the input values
     */
    public Bon(Vector<Product> products, String source, int idOrder, String orderIdentifier) {
        // Unlike the Collection constructor, this one keeps the caller's vector itself and accepts
        // null.
        this.products = products;
        this.source = source;
        this.idOrder = idOrder;
        this.orderIdentifier = orderIdentifier;
    }

    /**
     * Builds a record for a receipt the device already printed: the status is set to sold
     * normally, while products and source stay null and idOrder stays 0.
     */
    public Bon(String orderIdentifier, String casaBon) {
        this.casaBon = casaBon;
        this.orderIdentifier = orderIdentifier;
        this.casaExplain = BonStatus.BON_SELLED_NORMALLY;
    }

    public Bon(final Collection<Product> products, final int idOrder, final String orderIdentifier) {
        if (products == null)
            throw new NullPointerException();

        // Copies the collection, so later changes to the caller's collection are not seen.
        this.products = new Vector<Product>(products);
        this.idOrder = idOrder;
        this.orderIdentifier = orderIdentifier;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    /**
     * @return Getter for casaBon
     */
    public String getCasaBon() {
        return casaBon;
    }

    /**
     * @param casaBon Setter for casaBon
     */
    public void setCasaBon(String casaBon) {
        this.casaBon = casaBon;
    }

    /**
     * @return Getter for casaZ
     */
    public String getCasaZ() {
        return casaZ;
    }

    /**
     * @param casaZ Setter for casaZ
     */
    public void setCasaZ(String casaZ) {
        this.casaZ = casaZ;
    }

    /**
     * @return Getter for casaExplain
     */
    public BonStatus getCasaExplain() {
        return casaExplain;
    }

    /**
     * @param casaExplain Setter for casaExplain
     */
    public void setCasaExplain(BonStatus casaExplain) {
        this.casaExplain = casaExplain;
    }

    @Override
    public String toString() {
        // Only the source text is shown; for source "X" the result is "Bon {X\n}".
        StringBuilder sb = new StringBuilder("Bon {");

        sb.append(source);

        sb.append("\n}");
        return sb.toString();
    }

    public void increaseErrCount() {
        errorCount++;
    }

    public boolean isPermanentError() {
        // The check is >= 3, so after 0, 1 or 2 increaseErrCount calls the result is false and
        // after the third it is true.
        if (errorCount >= 3)
            return true;

        return false;
    }

    public static final long serialVersionUID = -111111111111111111L;

}
