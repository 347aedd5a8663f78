/*
 * Decides whether an ErrorFlagResponse reply counts as success by appending "true" to a shared
 * buffer; a buffer left empty means no success.
 */
package unnamed;

final class ResponseFlagHandler extends CommandHandler {

    private StringBuffer output;
    private FiscalPrinterDriver device;

    ResponseFlagHandler(FiscalPrinterDriver driver, StringBuffer output) {
        super(driver);
        this.device = driver;
        this.output = output;
    }

    @Override
    final void handle(PrinterResponse debugResponse, BaseResponse response, FiscalCommand command) {
        ErrorFlagResponse flagResponse = (ErrorFlagResponse) response;
        // A CRC error appends nothing, so a corrupted reply counts as failure.
        if (debugResponse.isCrcError()) {
            return;
        }

        // With requireFlag set, success needs flag true; without it, any intact reply succeeds.
        if (this.device.requireFlag) {
            if (flagResponse.flag) {
                output.append("true");
            }
        } else {
            output.append("true");
        }
    }
}
