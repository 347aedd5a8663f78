/*
 * Converts a sale into a FiscalReceipt for a MercuryEcrDriver: a SaleCommand per item with a
 * resolved tax group, then comments, an optional percentage subtotal and the payments. loadConfig
 * reads the licence, the flags and the port filters. onEnabled, under the same monitor as
 * onShutdown, stops the old driver and builds a new one from those settings. Receipts and the Z
 * report go through sendCommand, which drops them while no driver exists. startPrinting begins the
 * driver session and needs onEnabled to have run first.
 */
package ro.ixsanix.ecr.mercury;

import java.util.Iterator;
import java.util.Properties;
import java.util.Vector;

import unnamed.AppWindow;
import unnamed.EcrHelper;
import unnamed.EcrPrinterBase;
import unnamed.FiscalReceipt;
import unnamed.AppLogger;
import unnamed.MercuryEcrDriver;
import unnamed.OrderItem;
import unnamed.PaymentCommand;
import unnamed.PaymentSummary;
import unnamed.PaymentType;
import unnamed.ReportRequest;
import unnamed.ReportType;
import unnamed.SaleCommand;
import unnamed.SaleLine;
import unnamed.TaxGroup;
import unnamed.StringHelper;

public class Generic extends EcrPrinterBase {

	/**
	 * When true, items print at their original price and the whole discount is applied once, as a
	 * percentage subtotal.
	 */
	private boolean discountGlobal;

	/**
	 * This and the next flag are copied onto the driver in onEnabled, so a new value from
	 * loadConfig takes effect only at the next onEnabled.
	 */
	private boolean verifyEachItem;

	private boolean errorNotifications;

	private String licenceCode;

	private MercuryEcrDriver driver;

	/**
	 * Port name patterns, split on commas; after "/dev/" is removed the default yields "ttyS.",
	 * "ttyUSB." and "COM.".
	 */
	private Vector portFilters;

	public Generic() {
		super();
		// An empty vector lets onEnabled build a driver even before loadConfig has run.
		portFilters = new Vector();
	}

	@Override
	public final void loadConfig(final Properties props) {
		super.loadConfig(props);

		String s = props.getProperty("forceTotal", "false");
		Boolean.parseBoolean(s);

		s = props.getProperty("forceTotalAt2Decimals", "false");
		Boolean.parseBoolean(s);

		licenceCode =
				props.getProperty("ecrLicenceCode", "ECR_LICENCE_CODE_PLACEHOLDER");

		s = props.getProperty("discountGlobal", "false");
		discountGlobal = Boolean.parseBoolean(s);

		s = props.getProperty("errorNotifications", "true");
		errorNotifications = Boolean.parseBoolean(s);

		s = props.getProperty("verifyEachItem", "true");
		verifyEachItem = Boolean.parseBoolean(s);

		s = props.getProperty("ecrPortFilters", "/dev/ttyS.,/dev/ttyUSB.,COM.");
		// The prefix is removed before the split, so each pattern matches the bare device name.
		s = s.replace("/dev/", "");
		portFilters = StringHelper.split(s, ',');
	}

	@Override
	public final synchronized void onShutdown() {

		AppLogger.warning(this, "STOPING ECR DRIVER: " + driver);

		if (driver != null) {
			driver.stopEcr();
		}
	}

	@Override
	public final synchronized void onEnabled(final boolean b) {

		AppLogger.warning(this, "STARTING ECR DRIVER: " + driver);

		// Both methods are synchronized on this instance, so this nested call re-enters safely and
		// two enable calls cannot interleave their teardown and rebuild.
		onShutdown();

		driver = new MercuryEcrDriver(portFilters);

		driver.license = licenceCode;

		// The new session is not begun here; it starts below only when enabled, or later in
		// startPrinting (a new MercuryEcrDriver does not start its session by itself).

		driver.verifyItems = verifyEachItem;

		driver.showDialog = errorNotifications;

		if (b) {
			driver.startSession();
		}
	}

	/**
	 * Commands sent while no driver exists are silently dropped.
	 */
	private void sendCommand(final OrderItem comanda) {
		if (driver != null) {
			driver.addReceipt(comanda);
		}
	}

	@Override
	public final void printReceipt(final Vector items, final double sumaDeIncasat, final Vector myVec, final Vector messages, final String theS) {

		final FiscalReceipt bonFiscal = new FiscalReceipt(-1);

		double amma = 0, totalDiscountAplicat = 0;
		for (final Iterator itemi = items.iterator(); itemi.hasNext();) {
			final SaleLine item = (SaleLine) itemi.next();

			final String product = item.getProduct();
			final double quantity = item.getQuantity();
			final double price = discountGlobal ? item.getPpuOriginal() : item.getPpuDupaDiscount();

			final String taxGroup = item.getCodTva();
			TaxGroup tg = null;

			// The VAT code must be exactly one character equal to a group id cast to char; for
			// example, code "A" matches an id of 65.
			for (final TaxGroup g : TaxGroup.values()) {
				if (((char) g.getId() + "").equals(taxGroup)) {
					tg = g;
					break;
				}
			}

			// One unknown group aborts the whole receipt: the method returns before sendCommand,
			// so the items already added are never sent.
			if (tg == null) {
				EcrHelper.showErrorMessage(AppWindow.mainFrame, "GRUPA TVA DEFINITA INCORECT.", "Bon ignorat");
				return;
			}

			// amma is the gross total at original prices and is the base for the subtotal
			// percentage below.
			amma += item.getPpuOriginal() * item.getQuantity();

			final double disc = item.getPpuOriginal() - item.getPpuDupaDiscount();
			totalDiscountAplicat += (disc * item.getQuantity());

			bonFiscal.addSale(new SaleCommand(product, price, quantity, tg));
		}

		for (int i = 0; i < messages.size(); i++) {
			bonFiscal.addComment((String) messages.elementAt(i));
		}

		// adauga procent discount ca subtotal
		if (discountGlobal && totalDiscountAplicat != 0) {
			// For example, a gross total of 200 and a total discount of 20 give (20 * 100) / 200 =
			// 10 percent.
			final double procent = (totalDiscountAplicat * 100) / amma;

			System.out.println("subtotal procent = " + procent);

			bonFiscal.addSubtotal(procent);
		}

		// Adaugare plati intrate
		for (final Iterator i = myVec.iterator(); i.hasNext();) {
			final PaymentSummary p = (PaymentSummary) i.next();
			final double suma = p.total;
			// Enum valueOf throws IllegalArgumentException when the payment name is not exactly a
			// PaymentType constant.
			final PaymentType tp = PaymentType.valueOf(p.paymentType);

			bonFiscal.addPayment(new PaymentCommand(suma, tp));
		}

		sendCommand(bonFiscal);
	}

	@Override
	public final void onReady() {
	}

	@Override
	public final void onReset() {
		// A reset requests a daily Z report through the same path used for receipts.
		final ReportRequest r = new ReportRequest(ReportType.DAILY_Z);
		sendCommand(r);
	}

	@Override
	public final void onFlag(final boolean f) {
		super.onFlag(f);
		onEnabled(f);
	}

	@Override
	public final boolean startPrinting() {
		// Dereferences the driver built by onEnabled, and returns true.
		driver.startSession();

		return true;
	}
}
