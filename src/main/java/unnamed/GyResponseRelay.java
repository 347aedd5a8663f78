/*
 * Passes a DateTimeResponse reply to the display listener's onReport; registering it for another
 * response type makes the cast throw ClassCastException.
 */
package unnamed;

final class GyResponseRelay extends CommandHandler {

    GyResponseRelay(FiscalPrinterDriver driver) {
        super(driver);
        this.device = driver;
    }

    private FiscalPrinterDriver device;

    @Override
    public final void handle(PrinterResponse debugResponse, BaseResponse response, FiscalCommand command) {
        DateTimeResponse dateTimeResponse = (DateTimeResponse) response;
        this.device.display.onReport(dateTimeResponse);
    }
}
