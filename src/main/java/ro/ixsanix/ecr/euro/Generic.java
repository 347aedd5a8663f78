/*
 * Builds a receipt from sale ("01;"), note ("03;") and payment or closing ("02;") records. Each
 * record has six fields padded to widths 14, 14, 11, 2, 5 and 25 and ends with ";\n". The records
 * are collected in a StringBuffer and queued as one string. loadConfig sets forceTotal, which
 * decides whether a closing record follows the payments.
 */
package ro.ixsanix.ecr.euro;

import java.util.Iterator;
import java.util.Properties;
import java.util.Vector;

import unnamed.EcrPrinterBase;
import unnamed.MathUtil;
import unnamed.NumberFormatUtils;
import unnamed.PaymentSummary;
import unnamed.SaleLine;
import unnamed.StringHelper;

public class Generic extends EcrPrinterBase
{
	/**
	 * When true, the closing record is appended even if the payments cover the amount due.
	 */
	private boolean forceTotal;

	@Override
	public final void loadConfig(Properties shortcuts)
	{
		super.loadConfig(shortcuts);
		this.forceTotal = Boolean.parseBoolean(shortcuts.getProperty(
			"forceTotal",
			"false"));
	}

	@Override
	public final void printReceipt(
		Vector saleLines,
		double paymentAmount,
		Vector payments,
		Vector notes,
		String cashierId)
	{
		StringBuffer receipt = new StringBuffer();
		for (int i = 0; i < saleLines.size(); i++)
		{
			SaleLine line = (SaleLine) saleLines.elementAt(i);
			// The VAT rate goes through roundToDigits with 2 digits and fills the 5-wide fifth
			// field.
			long n_ = MathUtil.roundToDigits(
				line.getCotaTva(),
				2);
			// The first field is a fixed "." and is space-padded. The price is right-aligned with
			// zeros, and the product name is left-aligned in the last field.
			receipt.append(
				"01;"
						+ StringHelper.pad(
							14,
							".",
							new Character(' '),
							false) + ";"
						+ StringHelper.pad(
							14,
							NumberFormatUtils.formatInteger(line.getPpuDupaDiscount()),
							new Character('0'),
							true) + ";"
						+ StringHelper.pad(
							11,
							NumberFormatUtils.formatGrouped(line.getQuantity()),
							new Character('0'),
							true) + ";"
						+ StringHelper.pad(
							2,
							line.getDepartament(),
							new Character('0'),
							true) + ";"
						+ StringHelper.pad(
							5,
							NumberFormatUtils.formatInteger(n_),
							new Character('0'),
							true) + ";"
						+ StringHelper.pad(
							25,
							line.getProduct(),
							new Character(' '),
							false) + ";\n");
		}
		for (int i = 0; i < notes.size(); i++)
		{
			String line = (String) notes.elementAt(i);
			// Note records number the notes from 1 in the first field, put the text in the last
			// field and leave the middle fields blank.
			receipt.append(
				"03;"
						+ StringHelper.pad(
							14,
							(i + 1) + "",
							new Character(' '),
							false) + ";"
						+ StringHelper.pad(
							14,
							" ",
							new Character(' '),
							false) + ";"
						+ StringHelper.pad(
							11,
							" ",
							new Character(' '),
							false) + ";"
						+ StringHelper.pad(
							2,
							" ",
							new Character(' '),
							false) + ";"
						+ StringHelper.pad(
							5,
							" ",
							new Character(' '),
							false) + ";"
						+ StringHelper.pad(
							25,
							line,
							new Character(' '),
							false) + ";\n");
		}
		// "1" fills the payment-type field of the closing record, and its amount field is empty.
		String transactionStop = "1";
		if (payments.size() == 0)
		{
			receipt.append(Generic.buildTotalRecord(
				transactionStop,
				""));
		}
		else
		{
			// wtf3 sums the payment totals so they can be compared with the amount due.
			double wtf3 = 0;
			for (Iterator it = payments.iterator(); it.hasNext();)
			{
				PaymentSummary ps = (PaymentSummary) it.next();
				receipt.append(Generic.buildTotalRecord(
					ps.paymentType,
					NumberFormatUtils.formatInteger(ps.total)));
				wtf3 += ps.total;
			}
			// With 100 due and 60 paid, wtf3 < paymentAmount, so the closing record is added.
			if ((forceTotal) || (wtf3 < paymentAmount))
			{
				receipt.append(Generic.buildTotalRecord(
					transactionStop,
					""));
			}
		}
		printingThread.enqueue(receipt.toString());
	}

	/**
	 * Shared by payment and closing records: the type is left-aligned, the amount is right-aligned
	 * with zeros, and the other four fields are blank.
	 */
	private static String buildTotalRecord(
		String paymentType,
		String paidSum)
	{
		return "02;"
				+ StringHelper.pad(
					14,
					paymentType,
					new Character(' '),
					false) + ";"
				+ StringHelper.pad(
					14,
					paidSum,
					new Character('0'),
					true) + ";"
				+ StringHelper.pad(
					11,
					" ",
					new Character(' '),
					false) + ";"
				+ StringHelper.pad(
					2,
					" ",
					new Character(' '),
					false) + ";"
				+ StringHelper.pad(
					5,
					" ",
					new Character(' '),
					false) + ";"
				+ StringHelper.pad(
					25,
					" ",
					new Character(' '),
					false) + ";\n";
	}
}
