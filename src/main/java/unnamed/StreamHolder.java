/*
 * Package-private wrapper that keeps one AckFramedReader reference.
 */
package unnamed;

public final class StreamHolder  {
    AckFramedReader stream;
    StreamHolder(AckFramedReader stream) {
        this.stream = stream;
    }
}
