/*
 * Wraps the reply to a sale registration and adds no parsed fields, only the command type it
 * passes to Response2.
 */
package unnamed;

public final class SaleRegistrationResponse
        extends Response2 {

    public SaleRegistrationResponse(final byte[] dataBytes) {
        super(EcrCommandType.SALE_REGISTRATION, dataBytes);
    }

    @Override
    public final String toString() {
        return this.getClass().getSimpleName();
    }
}
