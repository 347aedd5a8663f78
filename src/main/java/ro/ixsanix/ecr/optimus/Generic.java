/*
 * Builds a Receipt3 from sale lines, header text and payment summaries and hands it to an
 * OptimusDriver, which this class creates, stops and restarts. loadConfig must run first because
 * it fills the port filters, the notification flag and the discount mode that onEnabled and
 * printReceipt read. onEnabled, also reached through onFlag, replaces any existing driver and
 * starts a session only when enabled; startPrinting and printReceipt then use that driver. In
 * printReceipt the steps run in this order: items, an optional global discount, header lines,
 * payments, and a cash top-up when payments fall short.
 */
package ro.ixsanix.ecr.optimus;

import java.util.Properties;
import java.util.Vector;

import unnamed.EcrConnection;
import unnamed.EcrPrinterBase;
import unnamed.MathUtil;
import unnamed.AppLogger;
import unnamed.OptimusDriver;
import unnamed.PaymentLine;
import unnamed.PaymentSummary;
import unnamed.PaymentType2;
import unnamed.Receipt3;
import unnamed.ReceiptItem;
import unnamed.SaleLine;
import unnamed.StringHelper;

public class Generic extends EcrPrinterBase {
    private OptimusDriver driver;
    private boolean errorNotifications;

    /**
     * When true, items keep their original unit price and the whole discount is applied once as a
     * negative percentage on the receipt.
     */
    private boolean discountGlobal;
    private Vector portFilters = new Vector();

    @Override
    public final void loadConfig(Properties properties) {
        super.loadConfig(properties);

        Boolean.parseBoolean(properties.getProperty("forceTotal", "false"));
        this.errorNotifications = Boolean.parseBoolean(properties.getProperty("errorNotifications", "true"));
        this.discountGlobal = Boolean.parseBoolean(properties.getProperty("discountGlobal", "false"));
        // Removing "/dev/" before splitting turns the default into the filters "ttyS.", "ttyUSB."
        // and "COM.".
        this.portFilters = StringHelper.split(properties.getProperty("ecrPortFilters", "/dev/ttyS.,/dev/ttyUSB.,COM.").replace("/dev/", ""), ',');

        properties.getProperty("ecrLicenceCode", "LICENCE_CODE_PLACEHOLDER");
    }

    @Override
    public final void onShutdown() {
        AppLogger.warning(this, "STOPING ECR DRIVER: " + this.driver);
        if(this.driver == null) {
            return;
        }

        this.driver.stopEcr();
    }

    @Override
    public final void onEnabled(boolean enable) {
        AppLogger.warning(this, "STARTING ECR DRIVER: " + this.driver);
        // Any existing driver is stopped before its replacement is built. A call with enable false
        // still leaves a new driver that has no started session.
        if(this.driver != null) {
            this.driver.stopEcr();
        }

        this.driver = new OptimusDriver("0", this.portFilters);
        ((EcrConnection) this.driver).showDialog = this.errorNotifications;
        if(!enable) {
            return;
        }

        this.driver.startSession();
    }

    @Override
    public final boolean startPrinting() {
        this.driver.startSession();
        return true;
    }

    @Override
    public final void printReceipt(Vector receiptItems, double subtotal, Vector paymentSummaries, Vector receiptHeader, String clientInfo) {
        Receipt3 receipt = new Receipt3(-1);
        double originalTotal = 0;
        double discountTotal = 0;
        double itemsTotal = 0;
        double paymentsTotal = 0;
        for(Object itemObj : receiptItems) {
            SaleLine item = (SaleLine) itemObj;
            String product = item.getProduct();
            double quantity = item.getQuantity();
            // In global mode the per-item discount is dropped here and applied again as a
            // receipt-level percentage below.
            double price = this.discountGlobal ? item.getPpuOriginal() : item.getPpuDupaDiscount();
            originalTotal += item.getPpuOriginal() * item.getQuantity();

            discountTotal += (item.getPpuOriginal() - item.getPpuDupaDiscount()) * item.getQuantity();
            // itemsTotal rounds each line to cents before summing and is the discounted amount
            // later used for the cash difference.
            itemsTotal += MathUtil.roundDecimalSafe(quantity * item.getPpuDupaDiscount(), 2);
            String codTva = item.getCodTva();
            char vatCode = 'A';
            if(codTva.length() > 0) {
                vatCode = codTva.charAt(0);
            }
            ReceiptItem receiptItem = new ReceiptItem(product, price, quantity, vatCode);
            receipt.add(receiptItem);
            AppLogger.verbose(this, "Produs: " + receiptItem.toString());
        }

        if(this.discountGlobal && discountTotal != 0.0) {
            // Example: an originalTotal of 200 and a discountTotal of 20 give a percent of 10,
            // which is passed as -10.
            double percent = discountTotal * 100.0 / originalTotal;
            System.out.println("subtotal procent = " + percent);
            receipt.setAdaosTotal(-percent);
            AppLogger.verbose(this, "subtotal procent = " + percent);
        }

        for(Object headerLine : receiptHeader) {
            receipt.add(((String) headerLine));
        }

        PaymentLine cashPayment = null;

        for(Object paymentObj : paymentSummaries) {
            PaymentSummary payment = (PaymentSummary) paymentObj;
            double amount = payment.total;
            String paymentTypeName = payment.paymentType;
            // Nothing here catches a failure from valueOf, so such a payment name leaves
            // printReceipt before the receipt reaches the driver. When there are several CASH
            // lines, cashPayment keeps the last one.
            PaymentType2 paymentType = PaymentType2.valueOf(paymentTypeName);
            PaymentLine paymentLine = new PaymentLine(amount, paymentType);
            if(paymentType == PaymentType2.CASH) {
                cashPayment = paymentLine;
            }

            receipt.addPayment(paymentLine);
            AppLogger.verbose(this, "Payment: " + paymentTypeName + " : " + amount);
            paymentsTotal += MathUtil.roundDecimalSafe(amount, 2);
        }

        // Example: with a subtotal and items total of 50.00 and one 30.00 card payment, the
        // difference of 20.00 goes onto the existing cash line or into a new one.
        if(subtotal > paymentsTotal) {
            // the unpaid difference is added to the cash payment
            double difference = MathUtil.roundDecimalSafe(itemsTotal - paymentsTotal, 2);
            AppLogger.error(this, "Diferenta de plata: " + difference + " . Adaugam diferenta pe cash !!");
            if(cashPayment != null) {
                cashPayment.setValue(cashPayment.getValue() + difference);
            }
            else {
                receipt.addPayment(new PaymentLine(difference, PaymentType2.CASH));
            }
        }

        // Without a driver the built receipt is discarded.
        if(this.driver != null) {
            this.driver.addReceipt(receipt);
        }
    }

    @Override
    public final void onFlag(boolean isFiscalPrinter) {
        super.onFlag(isFiscalPrinter);
        this.onEnabled(isFiscalPrinter);
    }
}
