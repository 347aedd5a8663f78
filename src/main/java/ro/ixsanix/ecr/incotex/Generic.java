/*
 * Turns a sale into a batch of commands and queues it on a port connector. printReceipt builds one
 * Receipt2 in a fixed order: text command, open fiscal receipt, one sale per item, the listed
 * payments, a cash remainder, the messages, then a closing command. onReady queues a periodic
 * report, onReset a daily report and onAmount a single amount command, each as its own batch.
 * loadConfig supplies the port name. onEnabled (also reached through onFlag) creates the
 * connector, so it must run before any method that queues or starts printing.
 */
package ro.ixsanix.ecr.incotex;

import java.util.Iterator;
import java.util.Properties;
import java.util.Vector;

import unnamed.CashDefault;
import unnamed.ClosingReceiptCommand;
import unnamed.DailyReportCommand;
import unnamed.EcrPrinterBase;
import unnamed.OpenFiscalReceiptCommand;
import unnamed.PaymentSummary;
import unnamed.PeriodicReportCommand;
import unnamed.PortConnector;
import unnamed.PrintTextCommand;
import unnamed.Receipt2;
import unnamed.SaleLine;

public class Generic extends EcrPrinterBase  {

	/**
	 * Stays null until the first onEnabled and is replaced on each later call, so batches always
	 * go to the most recently built connector.
	 */
	private PortConnector driver;

	/**
	 * Holds the device name with "/dev/" removed; for example the default "/dev/ttyS0" becomes
	 * "ttyS0", while a name such as "COM1" passes through unchanged.
	 */
	private String ecrPort;


	@Override
	public final void loadConfig(final Properties props) {
		super.loadConfig(props);

		String s = props.getProperty("discountGlobal", "false");
		Boolean.parseBoolean(s);

		s = props.getProperty("discountLaProdus", "false");
		Boolean.parseBoolean(s);

		s = props.getProperty("errorNotifications", "true");
		Boolean.parseBoolean(s);

		ecrPort = props.getProperty("ecrPort", "/dev/ttyS0");

		ecrPort = ecrPort.replace("/dev/", "");
	}

	@Override
	public final void printReceipt(final Vector items, final double sumaDeIncasat, final Vector myVec, final Vector messages, final String theS) {

		final Receipt2 currentBon = new Receipt2();

		currentBon.addSale(new PrintTextCommand());

		currentBon.addSale(new OpenFiscalReceiptCommand());

		for (final Iterator itemi = items.iterator(); itemi.hasNext();) {
			final SaleLine item = (SaleLine) itemi.next();

			final double pretOriginal = item.getPpuOriginal();
			// The difference is taken as discounted minus original, so a reduction comes out
			// negative: original 10, discounted 8 and quantity 3 give (8 - 10) * 3 = -6.
			final double discount = (item.getPpuDupaDiscount() - item.getPpuOriginal()) * item.getQuantity();

			// Only the first character of the VAT code is sent, and an empty code throws
			// StringIndexOutOfBoundsException here.
			currentBon.addSale(new PrintTextCommand(pretOriginal, item.getQuantity(), item.getProduct(), item.getCodTva().charAt(0), discount));

			item.getDiscountUnitar();
			item.getQuantity();
			item.getPpuOriginal();
			item.getQuantity();
		}

		// Running sum of the listed payments, used below to find the part of the amount due that
		// they leave uncovered.
		double totalDeIncasat = 0;
		// Adaugare plati intrate
		for (final Iterator i = myVec.iterator(); i.hasNext();) {
			final PaymentSummary p = (PaymentSummary) i.next();
			final String denumire = p.paymentType;
			final double suma = p.total;

			currentBon.addSale(new PrintTextCommand(denumire, suma));

			totalDeIncasat += suma;
		}
		// Adaugare plati in numerar
		if (totalDeIncasat < sumaDeIncasat) {
			// Only an uncovered remainder is paid in cash: 50 due with a 30 card payment adds 20
			// cash, and overpayment adds nothing.
			currentBon.addSale(new PrintTextCommand(paymentTypes.get("CASH"), sumaDeIncasat - totalDeIncasat));
		}

		// Adaugare comentarii
		for (final Iterator i = messages.iterator(); i.hasNext();) {
			final String msg = (String) i.next();

			currentBon.addSale(new PrintTextCommand(msg));
		}

		currentBon.addSale(new ClosingReceiptCommand());

		// The batch is handed over only after the closing command has been appended, so the
		// connector receives the receipt as one complete unit.
		driver.addReceipt(currentBon);

	}

	@Override
	public final void onReady() {
		final Receipt2 currentBon = new Receipt2();

		final PeriodicReportCommand comanda = new PeriodicReportCommand();
		currentBon.addSale(comanda);

		driver.addReceipt(currentBon);
	}

	@Override
	public final void onReset() {
		final Receipt2 currentBon = new Receipt2();

		final DailyReportCommand comanda = new DailyReportCommand();
		currentBon.addSale(comanda);

		driver.addReceipt(currentBon);
	}

	@Override
	public final void onAmount(final double amount) {
		final Receipt2 currentBon = new Receipt2();

		// A zero amount returns before anything is queued, and the empty Receipt2 is discarded.
		if (amount == 0.0) {
			return;
		}

		final PrintTextCommand comanda = new PrintTextCommand(amount);

		currentBon.addSale(comanda);

		driver.addReceipt(currentBon);
	}

	@Override
	public final void onFlag(final boolean f) {
		super.onFlag(f);
		// A flag change rebuilds the connector and starts it only when the flag is true.
		onEnabled(f);
	}

	@Override
	public final void onEnabled(final boolean b) {
		// Each call stops the previous connector and builds a new one on the configured port; it is
		// started only when enabled.
		if (driver != null) {
			driver.shutdown();
		}
		driver = new PortConnector(ecrPort);
		driver.setName("IncotexImpl");
		if (b) {
			driver.start();
		}
	}

	@Override
	public final boolean startPrinting() {
		driver.start();

		return false;
	}

}
