/*
 * Keeps a FIFO-style list of arbitrary objects in memory and mirrors it to one file with Java
 * serialization. The constructor loads any earlier list from that file, and each add or remove
 * rewrites the whole file. getBon only peeks at the head, so a caller removes an item with
 * removeBon once it has been handled. The add, remove and read methods synchronize on the queue
 * instance.
 */
package unnamed;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OptionalDataException;
import java.io.Serializable;
import java.io.StreamCorruptedException;
import java.util.Vector;

public final class BonQueue2 implements Serializable {
    protected static final long serialVersionUID = 2872825453895697865L;
    protected Vector queBonVector = new Vector();
    protected String file_path;

    public BonQueue2(String aFile_path) {
        file_path = aFile_path;
        // Replaces the initial empty vector with the stored one, or with a fresh empty vector if
        // the file is missing or cannot be read.
        queBonVector = readFile();
    }

    public final synchronized void addBon(Object aB) {
        queBonVector.add(aB);
        writeToFile();
    }

    /**
     * index must lie between 0 and the current size; otherwise Vector.add throws before the file
     * is rewritten.
     */
    public final synchronized void addBon(Object aB, int index) {
        queBonVector.add(index, aB);
        writeToFile();
    }

    /**
     * Removal uses equals and drops only the first match; for BonGroup items that means the first
     * one with the same key and role.
     */
    public final synchronized void removeBon(Object aB) {
        queBonVector.remove(aB);
        writeToFile();
    }

    public final synchronized void removeAllBon() {
        queBonVector.removeAllElements();
        writeToFile();
    }

    public final synchronized Object getBon() {
        if (queBonVector.size() > 0) {
            return queBonVector.get(0);
        } else {
            return null;
        }
    }

    public final synchronized int getQueBoonSize() {
        return queBonVector.size();
    }

    public final void syncMemoryQueueToDisk() {
        writeToFile();
    }

    /**
     * On an I/O failure the stack trace is printed and the in-memory list keeps the change, so
     * memory and file can differ until the next successful write.
     */
    private void writeToFile() {
        try {
            ObjectOutputStream out = new ObjectOutputStream(new BufferedOutputStream(new FileOutputStream(file_path)));
            out.writeObject(queBonVector);
            out.flush();
            out.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    private Vector readFile() {
        try {
            // A missing file is the normal first-run case and is ignored silently; the other
            // failures print a trace, and every failure falls through to an empty vector.
            ObjectInputStream in = new ObjectInputStream(new BufferedInputStream(new FileInputStream(file_path)));
            Object o = in.readObject();
            in.close();
            return (Vector) o;
        } catch (FileNotFoundException e) {

        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (OptionalDataException e) {
            e.printStackTrace();
        } catch (StreamCorruptedException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return new Vector();
    }
}
