/*
 * Handler that accepts any reply and does nothing with it, leaving driver state and listeners
 * untouched.
 */
package unnamed;

final class NoOpResponseHandler extends CommandHandler {


    NoOpResponseHandler(FiscalPrinterDriver driver) {
        super(driver);
    }

    @Override
    public final void handle(PrinterResponse debugResponse, BaseResponse response, FiscalCommand command) {
    }
}
