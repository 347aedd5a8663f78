package unnamed;

import java.io.File;
import java.util.Vector;

// coada de bonuri, salvata in fisier la fiecare modificare prin save
// si incarcata la pornire prin load
public abstract class BonQueue {

    /**
     * This is a relative path, so the file sits in the working directory.
     */
    private String persistFile =
            "_ecr_aclas_persistent_products_list_0";
    private Vector<Receipt> products;

    /**
     * Runs before the subclass fields are set up, so the save and load overrides must not depend
     * on them.
     */
    public BonQueue() {
        // create file nonexistant
        if (!new File(persistFile).exists()) {
            products = new Vector<Receipt>();
            save(products, persistFile);
        } else {
            products = load(persistFile);
        }
    }

    /**
     * Every change rewrites the whole file, so queued receipts survive a restart. A null receipt
     * is ignored.
     */
    public final synchronized void add(Receipt b) {
        if (b != null) {
            products.add(b); // adauga item in coada
            save(products, persistFile); // rescrie coada in fisier
        }
    }

    public final synchronized void remove(Receipt b) {
        products.remove(b);
        save(products, persistFile);
    }

    /**
     * Throws when the queue is empty, so callers check size first.
     */
    public final synchronized Receipt peek() {
        Receipt b = products.get(0);
        return b;
    }

    public final synchronized int size() {
        return products.size();
    }

    public abstract Vector<Receipt> load(String string);
    public abstract void save(Vector<Receipt> saveProducts, String string);
}
