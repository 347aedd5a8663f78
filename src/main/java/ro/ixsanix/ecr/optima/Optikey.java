/*
 * Renders a receipt as CRLF-terminated, semicolon-delimited records and enqueues it on
 * printingThread. The records are a "1;" header, an "S" sale record per item that may be followed
 * by a "K" percentage adjustment, "D" records for comment chunks, and one "T" record listing the
 * payments padded to a fixed field count. loadConfig sets the name width and the comment
 * department, and forces two decimal places, so amounts are always scaled by 100.
 */
package ro.ixsanix.ecr.optima;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Iterator;
import java.util.Locale;
import java.util.Properties;
import java.util.Vector;

import unnamed.EcrPrinterBase;
import unnamed.MathUtil;
import unnamed.NumberFormatUtils;
import unnamed.PaymentSummary;
import unnamed.SaleLine;
import unnamed.StringHelper;
import unnamed.Validator;

public class Optikey extends EcrPrinterBase {

	/**
	 * Width used both to pad product names and to cut comment chunks; it is read from
	 * denumireCharLength, and Integer.parseInt throws on a non-numeric value.
	 */
	private int nameCharLength;

	private String commentDepartment;

	public Optikey() {
		super();

		nameCharLength = 12;

		commentDepartment = "3";
	}

	@Override
	public final void onAmount(double amount) {

	}

	@Override
	public final void loadConfig(final Properties props) {
		super.loadConfig(props);

		String s = props.getProperty("denumireCharLength", "12");

		nameCharLength = Integer.parseInt(s);

		// Overrides whatever the base configuration set, so round below is always 100.
		decimalPlaces = 2;

		commentDepartment = props.getProperty("departamentComentarii", "3");
	}

	@Override
	public final void printReceipt(Vector items, double sumaDeIncasat, Vector myVec, Vector messages, String theS) {

		String receipt = "1;" + "\r\n";

		long round = 1;
		for (int i = 0; i < decimalPlaces; i++) {
			round *= 10;
		}

		for (Iterator itemi = items.iterator(); itemi.hasNext(); ) {
			SaleLine sl = (SaleLine) itemi.next();
			String product = sl.getProduct();

			// ';' is the field separator, so it is replaced inside names and comments.
			product = product.replace(';', '_');

			product = StringHelper.pad(nameCharLength, product, null, false);

			String department = StringHelper.pad(2, sl.getDepartament(), null, false);

			double quantity = MathUtil.roundDecimalSafe(sl.getQuantity(), 2);
			double price = MathUtil.roundDecimalSafe(sl.getPpuDupaDiscount(), 2);

			double price2 = MathUtil.roundDecimalSafe(sl.getPpuOriginal(), 2);

			// The printed price is the original price scaled: 12.50 becomes 1250.
			long toPrintPrice = (long) MathUtil.roundDecimal(price2 * round, 2);

			// Quantity uses a comma decimal separator and up to three decimals: 1.5 prints as
			// "1,5" and 2.0 as "2".
			String s = "S" + ";" + product + ";" + toPrintPrice + ";" +
					new DecimalFormat("###0.###", new DecimalFormatSymbols(Locale.getDefault()) {
						{
							setDecimalSeparator(',');
						}
					}).format(quantity) + ";" + department + ";" + "\r\n";

			receipt += s;

			/** adaug discount? */
			if (StringHelper.isPositive(Math.abs(price2 - price))) {

				String discount = "";

				String semn = "+%"; // "+" procent default
				// Discount percent is computed on the original price: 10 reduced to 8 gives (2 *
				// 100) / 10 = 20 with sign "-%"; a full 100 percent is sent as 99.99.
				if (price2 > price) { // discount %
					semn = "-%";
					price = ((price2 - price) * 100) / price2;
					price = MathUtil.roundDecimalSafe(price, 2);

					if (price == 100) {
						price = 100 - .01;
					}

					discount = "K" + ";" + NumberFormatUtils.formatInteger(price) + ";" + semn + ";;;;;;;" + "\r\n";
				} else {
					// A price increase becomes a positive percent with "+%": original 10 and final
					// 12 give 120 - 100 = 20.
					price = (price * 100) / price2;
					price = MathUtil.roundDecimalSafe(price - 100, 2);

					if (price == 100) {
						price = 100 - .01;
					}

					discount = "K" + ";" + NumberFormatUtils.formatInteger(price) + ";" + semn + ";;;;;;;" + "\r\n";
				}
				receipt += discount;
			}
		}

		for (int i = 0; i < messages.size(); i++) {
			String s = ((String) messages.elementAt(i)).toUpperCase();

			if (!Validator.isNotBlank(s)) {
				s = "*";
			}

			s = s.replace(';', '_');

			for (int q = 0, d = nameCharLength; q < s.length(); ) {
				int toGet = q + d;

				if (toGet > s.length()) {
					toGet = s.length();
				}
				String s1 = s.substring(q, toGet);

				s1 = StringHelper.pad(nameCharLength, s1, ' ', false);

				// Record layout: D;chunk;100;1,00;comment department.
				String comment =
						"D" + ";" + s1 + ";" + 100 + ";" + "1,00" + ";" + commentDepartment + ";" + "\r\n";
				receipt += comment;

				q += d;
			}
		}

		if (myVec.size() == 0) {
			// With no payments listed, the total record is "T" followed by thirteen semicolons.
			receipt += "T" + ";;;;;;;;;;;;;" + "\r\n";
		} else {
			// Adaugare plati intrate
			String p1 = "T";
			double totalDeIncasat = 0;
			int counter = 0;
			for (Iterator i = myVec.iterator(); i.hasNext(); ) {
				PaymentSummary p = (PaymentSummary) i.next();
				double suma = MathUtil.roundDecimalSafe(p.total, 2);

				long suma1 = (long) MathUtil.roundDecimal(suma * round, 2);

				// Each payment appends ";amount;type"; for example, 25.00 becomes 2500.
				p1 += ";" + suma1 + ";" + p.paymentType;
				totalDeIncasat += suma;
				counter++;
			}

			// A positive uncovered remainder is added as a cash pair and counts as one more
			// payment.
			if (StringHelper.isPositive(sumaDeIncasat - totalDeIncasat)) {
				double suma = sumaDeIncasat - totalDeIncasat;
				suma = MathUtil.roundDecimalSafe(suma, 2);

				long suma1 = (long) MathUtil.roundDecimal(suma * round, 2);

				p1 += ";" + suma1 + ";" + paymentTypes.get("CASH");
				counter++;
			}
			int p = 6;
			// Pads the unused payment slots: with 2 payments the loop runs for zz 2 to 6, adding
			// ten semicolons, and one more follows.
			for (int zz = counter; zz <= p; zz++) {
				p1 += ";" + ";";
			}
			p1 += ";";
			receipt += p1 + "\r\n";
		}

		printingThread.enqueue(receipt);
	}
}
