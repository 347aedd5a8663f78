/*
 * Serializable record of an id, label, ecrMapping string, default flag, idTipCont and idPromo
 * numbers and three boolean options. Every field except id can be changed through a setter.
 * Equality and hashing rest only on id and label, so the other fields can change without affecting
 * equality.
 */
package unnamed;

import java.io.Serializable;

public final class CashDefault implements Serializable {


    private int id;
    private String label;
    private String ecrMapping;
    private boolean isDefault;
    private boolean requestComment;
    private boolean requestPassword;
    private boolean documentDePlata;
    private int idTipCont;
    private int idPromo;


    /**
     * Pinned serial version; changing it makes previously serialized instances fail to deserialize
     * with InvalidClassException.
     */
    public static final long serialVersionUID = 518657327034959626L;

    /**
     * Parameter order differs from field order: idTipCont and idPromo come before the three
     * boolean options, so positional callers must follow this order.
     */
    public CashDefault(int id,
                       String label,
                       String ecrmapping,
                       boolean isDefault,
                       int idTipCont,
                       int idPromo,
                       boolean requestComment,
                       boolean requestPassword,
                       boolean documentDePlata) {
        this.id = id;
        this.label = label;
        this.ecrMapping = ecrmapping;
        this.isDefault = isDefault;
        this.idTipCont = idTipCont;
        this.idPromo = idPromo;
        this.requestComment = requestComment;
        this.requestPassword = requestPassword;
        this.documentDePlata = documentDePlata;
    }

    public final boolean isDocumentDePlata() {
        return documentDePlata;
    }

    public final void setDocumentDePlata(boolean documentDePlata) {
        this.documentDePlata = documentDePlata;
    }

    public final boolean isRequestPassword() {
        return requestPassword;
    }

    public final void setRequestPassword(boolean requestPassword) {
        this.requestPassword = requestPassword;
    }

    public final void setRequestComment(boolean requestComment) {
        this.requestComment = requestComment;
    }

    public final boolean isRequestComment() {
        return requestComment;
    }

    public final int getIdTipCont() {
        return this.idTipCont;
    }

    public final void setIdTipCont(int idTipCont) {
        this.idTipCont = idTipCont;
    }

    public final int getIdPromo() {
        return this.idPromo;
    }

    public final void setIdPromo(int idPromo) {
        this.idPromo = idPromo;
    }

    public final String getEcrMapping() {
        return ecrMapping;
    }

    public final int getId() {
        return id;
    }

    public final String getLabel() {
        return label;
    }

    /**
     * Returns only the label, so a null label yields null.
     */
    @Override
    public final String toString() {
        return this.label;
    }

    public final void setEcrMapping(String ecrMapping) {
        this.ecrMapping = ecrMapping;
    }

    public final void setLabel(String label) {
        this.label = label;
    }

    public final boolean isDefault() {
        return isDefault;
    }

    public final void setDefault(boolean aDefault) {
        isDefault = aDefault;
    }

    /**
     * Only id and label are compared, and two null labels count as equal; entries with id 2 and
     * label "Card" but different flags or mapping are equal. Because label has a setter, changing
     * it while the object sits in a hash collection changes its hash.
     */
    @Override
    public final boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        CashDefault p = (CashDefault) o;

        if (id != p.id) return false;
        if (label != null ? !label.equals(p.label) : p.label != null) return false;

        return true;
    }

    /**
     * Uses the same two fields as equals, so equal objects hash alike: id 3 with a null label
     * gives 31*3+0 = 93.
     */
    @Override
    public final int hashCode() {
        int result = id;
        result = 31 * result + (label != null ? label.hashCode() : 0);
        return result;
    }

}
