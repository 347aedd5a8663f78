/*
 * Handles a cancel-receipt reply, which must be an OptionalStringResponse: a null value means
 * success and appends "true" to the shared buffer, while a non-null value is logged as the error
 * and leaves the buffer untouched.
 */
package unnamed;

final class CancelReceiptHandler extends CommandHandler {

    private StringBuffer output;
    private FiscalPrinterDriver device;

    CancelReceiptHandler(FiscalPrinterDriver driver, StringBuffer buffer) {
        super(driver);
        this.device = driver;
        this.output = buffer;
    }

    @Override
    final void handle(PrinterResponse debugResponse, BaseResponse response, FiscalCommand command) {
        OptionalStringResponse result = (OptionalStringResponse) response;
        if (result.value == null) {
            this.device.log("CANCEL RECEIPT RESPONSE SUCCESS");
            this.output.append(true);
        } else {
            this.device.log("CANCEL RECEIPT RESPONSE ERROR : " + result.value);
        }

    }
}
