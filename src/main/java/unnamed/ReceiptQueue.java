package unnamed;

import java.io.File;
import java.util.Vector;

/**
 * A receipt queue with synchronized access, shared by the producer and the sender thread.
 */
public abstract class ReceiptQueue {

    /** Fisierul persistent al cozii de bonuri. */
    private String persistFile = "_ecr_incotex_persistent_products_list_" + 0;

    /** Vector de receipts. */
    private Vector<Receipt2> receipts;

    public ReceiptQueue() {
        this((byte) 0);
    }

    /**
     * Daca nu exista fisierul <code>persistFile</code>, se instantiaza vectorul <code>receipts</code>.
     */
    private ReceiptQueue(final byte type) {
        // The vector is created whether or not the persist file exists.
        if (!(new File(persistFile)).exists()) receipts = new Vector();
        else receipts = new Vector();
    }

    public final synchronized void add(final Receipt2 receipt) {
        if (receipt != null) receipts.add(receipt);
    }

    public final synchronized void remove(final Receipt2 r) {
        receipts.remove(r);
    }

    public final synchronized Receipt2 peekFirst() {
        // Throws when the queue is empty; callers check size() first.
        return receipts.get(0);
    }

    public final synchronized int size() {
        return receipts.size();
    }
}
