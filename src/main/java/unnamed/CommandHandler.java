/*
 * Base for handlers that process a printer reply to a sent command, holding the driver passed in.
 */
package unnamed;

import java.io.IOException;

abstract class CommandHandler {
    FiscalPrinterDriver ecr;

    CommandHandler(FiscalPrinterDriver ecr) {
        this.ecr = ecr;
    }

    abstract void handle(PrinterResponse fiscalResponse, BaseResponse response, FiscalCommand command) throws IOException, StateChangeException;
}
