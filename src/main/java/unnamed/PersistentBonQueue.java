/*
 * Stores the receipt queue as one serialized vector through FileUtil, under the tag
 * "AclasPersistentList", and casts what is read back.
 */
package unnamed;

import java.util.Vector;

public final class PersistentBonQueue extends BonQueue {

    @Override
    public final void save(Vector<Receipt> data, String persistFile) {
       FileUtil.writeObjectFile(data, persistFile, "AclasPersistentList");

    }

    @SuppressWarnings("unchecked")
    @Override
    public final Vector<Receipt> load(String persistFile) {
        return (Vector<Receipt>) FileUtil.readObjectFile(persistFile);
    }

}
