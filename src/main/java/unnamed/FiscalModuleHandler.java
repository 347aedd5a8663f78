/*
 * Reads the code from a StatusResponse2 reply and logs it. When the code is present, it passes the
 * code with PrinterUtils.text to the driver's validateOperator and logs success. A null code is
 * only logged, and a failed validation logs nothing here.
 */
package unnamed;

final class FiscalModuleHandler extends CommandHandler {

    private FiscalPrinterDriver device;

    FiscalModuleHandler(FiscalPrinterDriver driver) {
        super(driver);
        this.device = driver;
    }

    @Override
    public final void handle(PrinterResponse debugResponse, BaseResponse response, FiscalCommand command) {
        String moduleCode;
        String fiscalModuleNumber = (moduleCode = ((StatusResponse2) response).code);
        this.device.log("FISCAL MODULE NUMBER : " + fiscalModuleNumber + " !!");
        if (moduleCode != null) {
            PrinterListener listener = this.device.display;
            if (this.device.validateOperator(moduleCode, PrinterUtils.text)) {
                this.device.log("FISCAL MODULE VALIDATED");
            }
        } else {
            this.device.log("FISCAL MODULE IS NULL !!");
        }
    }
}
