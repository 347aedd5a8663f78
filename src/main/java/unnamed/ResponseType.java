/*
 * Seven named response kinds, including PACKED and NOTHING alongside ACK and NACK.
 */
package unnamed;

public enum ResponseType {
    NACK,
    ACK,
    ERROR,
    END,
    ENQUIRE,
    PACKED,
    NOTHING;

    private ResponseType() {
    }
}
