/*
 * Casts the reply to DateResponse and hands it to the display listener's onReceipt, adding no
 * checks of its own.
 */
package unnamed;

final class GzResponseRelay extends CommandHandler {

    GzResponseRelay(FiscalPrinterDriver driver) {
        super(driver);
        this.device = driver;
    }

    private FiscalPrinterDriver device;

    @Override
    final void handle(PrinterResponse debugResponse, BaseResponse response, FiscalCommand command) {
        DateResponse dateResponse = (DateResponse) response;
        device.display.onReceipt(dateResponse);
    }
}
