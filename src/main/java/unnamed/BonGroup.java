/*
 * Holds one serializable batch of printer commands identified by a key and a role, plus an error
 * counter and two fiscal numbers. Commands are appended in order through addCommand or
 * addCommandVector, and getBonVector hands back the live vector rather than a copy. Identity for
 * equals and hashCode comes from key and role alone, so two groups with different commands or
 * error counts still compare equal.
 */
package unnamed;

import java.io.Serializable;
import java.util.Vector;

public final class BonGroup implements Serializable {
    private static final long serialVersionUID = -163071046045711664L;
    private Vector<PrinterCommand> bonVector = new Vector<PrinterCommand>();
    private String key;
    private String role;
    private int errorCount = 0;
    //fiscal nr of this bon
    private int nrBonFiscal = -1;
    /**
     * Like nrBonFiscal, -1 marks the Z number as not yet assigned until setNrZ is called.
     */
    private int nrZ = -1;

    public BonGroup(String key, String role) {
        this.key = key;
        this.role = role;
    }

    public final Vector<PrinterCommand> getBonVector() {
        return bonVector;
    }

    public final void addCommand(PrinterCommand pc) {
        bonVector.add(pc);
    }

    public final void addCommandVector(Vector<PrinterCommand> aV) {
        bonVector.addAll(aV);
    }

    public final String getKey() {
        return key;
    }

    public final void increaseErrCount() {
        errorCount += 1;
    }

    @Override
    public final String toString() {
        return "key " + key + " errorCount : " + errorCount;
    }

    @Override
    public final boolean equals(Object o) {
        // key and role must be non-null here and in hashCode, since both are dereferenced without
        // a check.
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        BonGroup bonGroup = (BonGroup) o;

        if (!key.equals(bonGroup.key)) return false;
        if (!role.equals(bonGroup.role)) return false;

        return true;
    }

    @Override
    public final int hashCode() {
        int result = key.hashCode();
        result = 31 * result + role.hashCode();
        return result;
    }

    public final int getErrorCount() {
        return errorCount;
    }

    /**
     * Resets the group counter and also every contained command's counter, so a retried group
     * starts from zero at both levels.
     */
    public final void clearErrors() {
        errorCount = 0;
        for (PrinterCommand pc : bonVector) {
            pc.clearErrors();
        }
    }

    public final int getNrBonFiscal() {
        return nrBonFiscal;
    }

    public final void setNrBonFiscal(int nrBonFiscal) {
        this.nrBonFiscal = nrBonFiscal;
    }

    public final int getNrZ() {
        return nrZ;
    }

    public final void setNrZ(int nrZ) {
        this.nrZ = nrZ;
    }
}
