/*
 * Holds a message built either from raw bytes or from an int type code, with package-private
 * fields for serial, index and counts that other package code fills in; -1 marks a field not yet
 * set, and isPaid and toString read those fields.
 */
package unnamed;

public final class ArrivedMessage {

    public ArrivedMessage(byte[] rawData) {
        this.rawData = rawData;
    }

    public ArrivedMessage(int type) {
        this.type = type;
    }

    /**
     * With zCount unset, paid means notDone was cleared; otherwise any nonzero total counts, so
     * zCount 3 with total 0.0 gives false.
     */
    public final boolean isPaid() {
        if (zCount == -1) {
            return !notDone;
        }
        return total != 0.0d;
    }

    public final boolean hasType() {
        return this.type != -1;
    }

    public final boolean isTypeA() {
        return this.type == 5;
    }

    public final String getPayloadText() {
        return new String(this.rawData);
    }

    @Override
    public final String toString() {
        String typeStr;
        // Codes -1 through 7 get fixed labels; any other code falls to the default label.
        switch (this.type) {
            case -1:
                typeStr = "NOTHING";
                break;
            case 0:
                typeStr = "ACK";
                break;
            case 1:
                typeStr = "NACK";
                break;
            case 2:
                typeStr = "1";
                break;
            case 3:
                typeStr = "3";
                break;
            case 4:
                typeStr = "7";
                break;
            case 5:
                typeStr = "A";
                break;
            case 6:
                typeStr = "B";
                break;
            case 7:
                typeStr = "F";
                break;
            default:
                typeStr = "Unknown(tell me if you see this)";
                break;
        }
        return "ArrivedMessage{type=" + typeStr + ", seria='" + this.serial + "', index=" + this.index + ", nrBon=" + this.bonCount + ", nrZ=" + this.zCount + ", total=" + this.total + '}';
    }

    int type = -1;
    String serial;
    int index = -1;
    int bonCount = -1;
    int zCount = -1;
    double total = -1.0;
    /**
     * Set only by the byte[] constructor; getPayloadText decodes it with the platform default
     * charset.
     */
    private byte[] rawData;
    boolean notDone = true;
    boolean flaggedOk = false;
}
