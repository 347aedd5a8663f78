/*
 * Builds fixed-width sale records without delimiters, then an optional total-discount record, then
 * "#E" payment records, and queues them on the inherited printing thread. onReady and onReset each
 * queue a single "$FI" or "$FN" command, using the same CRLF separator.
 */
package ro.ixsanix.ecr.eltrade;

import java.util.Vector;

import unnamed.EcrPrinterBase;
import unnamed.MathUtil;
import unnamed.NumberFormatUtils;
import unnamed.PaymentSummary;
import unnamed.SaleLine;
import unnamed.StringHelper;

public class Generic extends EcrPrinterBase
{
	private String lineSeparator = "\r\n";

	@Override
	public final void printReceipt(
		Vector saleLineVector,
		double total,
		Vector payments,
		Vector noteVector,
		String operator)
	{
		String report = "";

		double totalDiscount = 0;

		for (SaleLine sl : (Vector<SaleLine>) saleLineVector)
		{
			String cod = sl.getCod() + "";

			// The fields are padded to widths 4, 12, 8, 8, 1 and 2 and concatenated directly, so
			// record positions depend on these widths.
			cod = StringHelper.pad(4, cod, new Character('0'), true);
			String prod = StringHelper.pad(12, sl.getProduct(), new Character(' '), false);

			// The original price is sent. The discount is accumulated apart as quantity times unit
			// discount, so 3 × 0.50 adds 1.50.
			String pret = formatAmount(sl.getPpuOriginal(), 2);
			pret = StringHelper.pad(8, pret, new Character('0'), true);

			String qty = formatAmount(sl.getQuantity(), 3);
			qty = StringHelper.pad(8, qty, new Character('0'), true);

			String codTva = StringHelper.pad(1, sl.getCodTva(), null, false);

			String departament = sl.getDepartament();
			departament = StringHelper.pad(2, departament, new Character('0'), true);

			String row = cod + prod + pret + qty + codTva + departament + lineSeparator;
			report += row;
			totalDiscount += (sl.getQuantity() * sl.getDiscountUnitar());
		}

		totalDiscount = MathUtil.roundDecimalSafe(
			totalDiscount,
			2);

		// Only a positive rounded discount emits a "#S-" record.
		if (totalDiscount > 0)
		{
			String discount = formatAmount(totalDiscount, 2);
			discount = StringHelper.pad(4, discount, new Character('0'), true);
			report += "#S-" + discount + lineSeparator;
		}

		// With no payments, "#E1" is written alone. Otherwise each payment is written as "#E",
		// type and amount, followed by an extra empty line.
		if (payments.size() == 0)
		{
			report += ("#E1" + lineSeparator);
		}
		else
		{
			for (PaymentSummary ps : (Vector<PaymentSummary>) payments)
			{
				if (ps.equals(null))
				{
					continue;
				}

				String paidSum = NumberFormatUtils.formatShort(ps.total);

				report += ("#E" + ps.paymentType + paidSum + lineSeparator);
			}
			report += lineSeparator;
		}
		printingThread.enqueue(report);

	}

	/**
	 * Returns the decimal text of the long that MathUtil.roundToDigits gives for these digits.
	 */
	private static String formatAmount(
		double d,
		int digits)
	{
		long l_ = MathUtil.roundToDigits(
			d,
			digits);

		return String.valueOf(l_);
	}

	@Override
	public final void onReady()
	{
		String s = "$FI" + this.lineSeparator;
		printingThread.enqueue(s);
	}

	@Override
	public final void onReset()
	{
		String s = "$FN" + this.lineSeparator;
		printingThread.enqueue(s);
	}

}
