package unnamed;

/**
 * Holds a reader reference that another class sets or reads directly.
 */
public final class StreamHolder  {
    PortReader stream;
    StreamHolder(PortReader stream) {
        this.stream = stream;
    }
}
