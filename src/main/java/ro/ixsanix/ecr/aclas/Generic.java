/*
 * Turns sale lines and payments into Receipt command objects and queues them on a
 * FiscalDeviceConnection opened on a port name taken from configuration. Two configuration flags
 * choose how discounts reach the device: built into the unit price, as one AmountCommand after
 * each product, or as a single AmountCommand on the total. The ready, reset and amount hooks each
 * queue a receipt holding a single command. The connection is created by onEnabled or onFlag and
 * must exist before any receipt is queued.
 */
package ro.ixsanix.ecr.aclas;

import java.util.Properties;
import java.util.Vector;

import unnamed.AppLogger;
import unnamed.AmountCommand;
import unnamed.CashDefault;
import unnamed.EcrPrinterBase;
import unnamed.EmptyCommand;
import unnamed.FiscalDeviceConnection;
import unnamed.InfoCommand;
import unnamed.UiMessages;
import unnamed.PaymentSummary;
import unnamed.ProductLineCommand;
import unnamed.Receipt;
import unnamed.SaleLine;
import unnamed.StatusQueryCommand;
import unnamed.SumCommand;
import unnamed.TestCommand;

public class Generic extends EcrPrinterBase {
    /**
     * Null until onEnabled or onFlag runs, and each of those calls replaces it, so every enqueue
     * here needs one of them to have run first.
     */
    private FiscalDeviceConnection worker;
    private String               ecrPort;
    /**
     * When both flags are true, printReceipt takes the per-product branch and never adds to the
     * global sums, so no total discount is sent.
     */
    private boolean              discountLaProdus;
    private boolean              discountGlobal;
    private String               defaultPayment = "";

    @Override
    public final void loadConfig(Properties properties) {
        super.loadConfig(properties);
        discountGlobal = Boolean.parseBoolean(properties.getProperty("discountGlobal", "false"));
        discountLaProdus = Boolean.parseBoolean(properties.getProperty("discountLaProdus", "false"));
        Boolean.parseBoolean(properties.getProperty("errorNotifications", "true"));
        // Stored upper-cased, and empty when the key is missing.
        defaultPayment = properties.getProperty("defaultPayment", "").toUpperCase();
        AppLogger.info(this, "table = " + paymentTypes + " defaultPayment : " + defaultPayment);
        ecrPort = properties.getProperty("ecrPort", "/dev/ttyS0");
        // Only the device name is kept, so the default "/dev/ttyS0" becomes "ttyS0".
        ecrPort = ecrPort.replace("/dev/", "");
    }


    /**
     * Expresses the amount sum as a percentage of ppuoriginal: original 20 with discount 5 gives
     * 25 and a discount, while original 10 with 15 gives 150 and a markup. A zero sum gives null,
     * so callers add nothing.
     */
    private static AmountCommand createDiscount(double ppuoriginal, double sum, boolean forTotal) {
        if (sum == 0) {
            return null;
        }

        AmountCommand discount;
        if (ppuoriginal < sum) {
            discount = new AmountCommand(forTotal, sum * 100 / ppuoriginal, UiMessages.markup, true);
        } else if (ppuoriginal > sum) {
            discount = new AmountCommand(forTotal, sum * 100 / ppuoriginal, UiMessages.discount, false);
        } else{
            // If the discount equals the original price, 99.99 is passed rather than the 100 the
            // formula would give.
            discount = new AmountCommand(forTotal, 99.99, UiMessages.discount, false);
        }
        return discount;
    }

    @Override
    public final void printReceipt(Vector saleLines, double cashGiven, Vector paymentSummary, Vector a4, String customer) {
        double totalOriginal = 0, summedGlobal = 0;
        Receipt receipt = new Receipt(-1);
        receipt.setCashDefault(new CashDefault(-1, "CASH", paymentTypes.get("CASH"), true, -1, -1, false, false, false));
        for (Object line : saleLines) {
            SaleLine saleLine = (SaleLine) line;

            // With either discount mode on, the line is priced at the original unit price, because
            // the discount is then sent as its own command.
            double ppu = saleLine.getPpuDupaDiscount();
            if (discountGlobal || discountLaProdus) {
                ppu = saleLine.getPpuOriginal();
            }
            ProductLineCommand ple = new ProductLineCommand(ppu, saleLine.getQuantity(), saleLine.getProduct(), "", saleLine.getDepartament());

            receipt.addProduct(ple);
            if (discountLaProdus) {
                AmountCommand ama = createDiscount(saleLine.getPpuOriginal(), saleLine.getDiscountUnitar(), false);
                if (ama != null) {
                    receipt.addProduct(ama);
                }
            } else if (discountGlobal) {
                // Both sums are weighted by quantity. For example, a price of 10 with a unit
                // discount of 1 and quantity 2 adds 2 and 20, so the total discount comes to 10
                // percent.
                summedGlobal += (saleLine.getDiscountUnitar() * saleLine.getQuantity());
                totalOriginal += (saleLine.getPpuOriginal() * saleLine.getQuantity());
            }
        }

        if (discountGlobal && summedGlobal != 0) {
            AmountCommand discount = createDiscount(totalOriginal, summedGlobal, true);
            if (discount != null) {
                // An EmptyCommand is placed between the last product and the total discount.
                receipt.addProduct(new EmptyCommand());
                receipt.addProduct(discount);
            }
        }
        for (Object obj : paymentSummary) {
            PaymentSummary ps = (PaymentSummary) obj;
            SumCommand sui = new SumCommand(ps.paymentType, ps.total);
            receipt.addPayment(sui);
        }
        worker.enqueue(receipt);
    }

    @Override
    public final void onReady() {
        Receipt receipt = new Receipt();
        receipt.addProduct(new InfoCommand());
        worker.enqueue(receipt);
    }

    @Override
    public final void onReset() {
        Receipt receipt = new Receipt();
        receipt.addProduct(new StatusQueryCommand());
        worker.enqueue(receipt);
    }

    @Override
    public final void onAmount(double amount) {
        Receipt receipt = new Receipt();
        // A positive amount becomes an AmountCommand, and a negative one becomes a TestCommand of
        // its magnitude, so -50 gives TestCommand(50). Zero queues nothing.
        if (amount > 0) {
            receipt.addProduct(new AmountCommand(amount));
        }
        else if (amount < 0) {
            receipt.addProduct(new TestCommand(-amount));
        }
        else {
            return;
        }
        worker.enqueue(receipt);
    }

    @Override
    public final void onFlag(boolean b) {
        super.onFlag(b);
        onEnabled(b);
    }

    @Override
    public final void onEnabled(boolean b) {
        // Each call stops the worker and replaces it with a new connection on ecrPort. It is started
        // only when b is true; otherwise startPrinting starts it.
        if (worker != null) {
            worker.shutdown();
        }
        worker = new FiscalDeviceConnection(ecrPort);
        worker.setName("AclasImpl");
        if (b) {
            worker.start();
        }
    }

    @Override
    public final boolean startPrinting() {
        // Starts the connection that onEnabled(false) created but left unstarted.
        worker.start();
        return true;
    }

}
