/*
 * Acts as the general reply handler: each response class leads to one outcome. That outcome is a
 * listener callback, removal of the matching pending command, a driver state change, or a
 * StateChangeException. For status, total and text replies, a CRC error throws
 * StateChangeException with RECOVERY before the body is read, so the caller must handle the state
 * switch. The pending vectors only shrink here.
 */
package unnamed;

import java.io.IOException;
import java.util.Vector;

/**
 * Routes each response by its runtime type. pendingPayments and pendingLines are shared with the
 * driver, and confirmed commands are removed from them.
 */
final class ResponseDispatcher extends CommandHandler {


    /**
     * Removal uses Vector.remove(Object), i.e. equals against the command that received the reply.
     */
    private Vector pendingPayments;
    private Vector pendingLines;
    private FiscalPrinterDriver device;

    ResponseDispatcher(FiscalPrinterDriver driver, Vector pendingPayments, Vector pendingLines) {
        super(driver);
        this.device = driver;
        this.pendingPayments = pendingPayments;
        this.pendingLines = pendingLines;
    }

    @Override
    final void handle(PrinterResponse debugResponse, BaseResponse response, FiscalCommand command) throws IOException, StateChangeException {
        System.out.println("response : " + response);
        if (response instanceof StatusResponse) {
            if (debugResponse.isCrcError()) {
                throw new StateChangeException(PrinterState.RECOVERY);
            } else {
                StatusResponse statusResponse;
                // Any text other than "0" means the receipt could not be opened; only "0" reaches
                // onNotification.
                if (!(statusResponse = (StatusResponse) response).text.equals("0")) {
                    throw new StateChangeException(PrinterState.FISCAL_RECEIPT_COULD_NOT_BE_OPENED);
                } else {
                    device.display.onNotification(statusResponse);
                }
            }
        } else if (response instanceof TotalResponse) {
            if (debugResponse.isCrcError()) {
                throw new StateChangeException(PrinterState.RECOVERY);
            } else {
                TotalResponse totalResponse;
                // A null status confirms the payment, and the command must then be a
                // PaymentCommand3 or the cast fails; a non-null status leaves the payment pending.
                if ((totalResponse = (TotalResponse) response).status == null) {
                    PaymentCommand3 paymentCommand = (PaymentCommand3) command;
                    this.pendingPayments.remove(paymentCommand);
                }

            }
        } else if (response instanceof TextResponse) {
            if (debugResponse.isCrcError()) {
                throw new StateChangeException(PrinterState.RECOVERY);
            } else if (((TextResponse) response).text == null) {
                SaleItem saleItem = (SaleItem) command;
                this.pendingLines.remove(saleItem);
            }
        } else if (response instanceof ErrorFlagResponse) {
            PrinterListener listener = device.display;
            // A CRC error here is only logged; the close probe (ResponseFlagHandler) already
            // counts it as no success.
            if (debugResponse.isCrcError()) {
                device.log("CRC ERROR on close receipt reply");
            }
        } else if (response instanceof DownloadStatus) {
            device.display.onCommandResult((DownloadStatus) response, command);
        } else if (response instanceof DateTimeResponse) {
            DateTimeResponse dateTimeResponse = (DateTimeResponse) response;
            device.display.onReport(dateTimeResponse);
        } else if (response instanceof TaxRatesResponse2) {
            TaxRatesResponse2 taxRatesResponse = (TaxRatesResponse2) response;
            // An X report marks the result as enabled and a Z report resets the driver state to
            // INITIAL_TESTS; for these and any other command the listener then gets onResult.
            if (command instanceof XReportRequest) {
                taxRatesResponse.enabled = true;
            } else if (command instanceof ZReportRequest) {
                device.state = PrinterState.INITIAL_TESTS;
            }
            this.device.display.onResult((TaxRatesResponse2) response);
        } else if (response instanceof TaxRatesResponse) {
            PrinterListener listener = this.device.display;
        }

    }
}
