/*
 * Forwards a DailyStatusResponse reply to the display listener via onCommandSent; any other
 * response type makes the cast throw ClassCastException.
 */
package unnamed;

final class EResponseRelay extends CommandHandler {

    private FiscalPrinterDriver device;

    EResponseRelay(FiscalPrinterDriver driver) {
        super(driver);
        this.device = driver;
    }

    @Override
    public final void handle(PrinterResponse debugResponse, BaseResponse response, FiscalCommand command) {
        DailyStatusResponse dailyStatus = (DailyStatusResponse) response;
        device.display.onCommandSent(dailyStatus);
    }
}
