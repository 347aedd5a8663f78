/*
 * Forwards a parsed reply to the driver's display as a TaxRatesResponse2, ignoring the raw
 * response and the command.
 */
package unnamed;

final class ResponseHandler extends CommandHandler {
    private FiscalPrinterDriver ecrRef;

    ResponseHandler(FiscalPrinterDriver ecr) {
        super(ecr);
        this.ecrRef = ecr;
    }

    @Override
    public final void handle(PrinterResponse fiscalResponse, BaseResponse response, FiscalCommand command) {
        // Any other response type makes this cast throw ClassCastException.
        ecrRef.display.onResult((TaxRatesResponse2) response);
    }
}
