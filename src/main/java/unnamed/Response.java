/*
 * Holds one device reply: the status is NOTHING until set, and only PACKED replies print their
 * payload text.
 */
package unnamed;

public final class Response {
    ResponseType status;
    byte[] payload;

    public Response() {
        this.status = ResponseType.NOTHING;
    }

    @Override
    public final String toString() {
        if (this.status == ResponseType.PACKED) {
            return this.status + " " + new String(this.payload);
        }
        return new StringBuilder().append(this.status).toString();
    }
}
