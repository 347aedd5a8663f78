package unnamed;

import java.io.File;
import java.util.List;

import ro.ixsanix.ecr.datecs.nativeImpl.Bon;

/**
 * Queue implementation for purchases.
 *
 */
public final class FeedbackStore {

	private String fileName;

	private List<Bon> Purchases;

	/**
	 * POS number 0 uses the base file name with no numeric suffix.
	 */
	public FeedbackStore(int posNumber) {
		this("_ecr_persistent_products_list_" + (posNumber==0 ? "" : posNumber));
	}

	public FeedbackStore(String fileName) {
		this.fileName = fileName;
		Purchases = CashRegisterHelper.loadVector(FileUtil.getUserDir() + File.separator + this.fileName);
	}

	/**
	 * Waits until the queue is not empty and returns its first item without removing it
	 * @return First item in queue
	 */

	public final Bon take() {
		Bon result;
		// Polls every 50 ms without holding the lock and leaves the head in place. Callers must
		// call remove() once the item is handled.
		while ((result = Purchases.size() > 0 ? ((Bon) Purchases.get(0)) : null) == null) {
			CashRegisterHelper.sleepMillis(50);
		}
		return result;
	}

	public final synchronized void add(Bon p1) {
		if (p1!=null) {			
			Purchases.add(p1);
			// The whole list is rewritten to disk after each change. A null is ignored and not
			// persisted.
			CashRegisterHelper.saveCollection(Purchases, FileUtil.getUserDir() + File.separator + fileName);
		}
	}

	public final synchronized void remove(Bon p1) {
		// Removal uses equals(), so the first equal element is dropped.
		Purchases.remove(p1);
		CashRegisterHelper.saveCollection(Purchases, FileUtil.getUserDir() + File.separator + fileName);
	}

}
