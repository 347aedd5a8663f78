/*
 * Carries a byte payload and four status flags; isReady is true only when pending, failed and
 * ignored are all false, whatever flagged holds.
 */
package unnamed;

import java.util.Vector;

public final class ReceiptBuffer2 {
    public byte[] data;
    public boolean flagged;
    public boolean ignored;
    public boolean failed;
    public boolean pending;

    public ReceiptBuffer2() {
        new Vector<>();
        new Vector<>();
        new Vector<>();
    }

    public final boolean isReady() {
        // Ready = not pending, not failed and not ignored
        return !this.pending && !this.failed && !this.ignored;
    }
}
