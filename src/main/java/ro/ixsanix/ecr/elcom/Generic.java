/*
 * Builds a semicolon-delimited receipt for the printer and queues it as one string on the
 * inherited printing thread. loadConfig must run before printReceipt, because printReceipt reads
 * the unit, the default VAT code, the total decimals and the flags that loadConfig stores. Each
 * sale line becomes a "1;" record, which can be followed by a "7;" discount record. Notes also
 * become "1;" records, and payments become "5;" records. A "3" record closes the receipt when
 * there are no payments or when forceTotal is set.
 */
package ro.ixsanix.ecr.elcom;

import java.util.Properties;
import java.util.Vector;

import unnamed.EcrPrinterBase;
import unnamed.MathUtil;
import unnamed.NumberFormatUtils;
import unnamed.PaymentSummary;
import unnamed.SaleLine;
import unnamed.StringHelper;
import unnamed.Validator;

public class Generic extends EcrPrinterBase
{
	private int unitMeasure;

	private int tvaDefault;

	/**
	 * Digits used for payment and cash-remainder amounts; the inherited decimalPlaces scales item
	 * prices instead.
	 */
	private int decimalPlaces2;

	private boolean forceTotal;

	private boolean paymentAsFloat = false;

	private boolean paymentReplaceDotWithComma = false;

	/**
	 * When true, sale records carry the original price and a separate "7;" record carries the
	 * price difference.
	 */
	private boolean discountPerLine = false;

	@Override
	public final void loadConfig(Properties shortcuts)
	{
		// Base settings load before this class's own keys. A non-numeric value makes parseInt
		// throw NumberFormatException, which leaves every later field unassigned.
		super.loadConfig(shortcuts);
		this.unitMeasure = Integer.parseInt(shortcuts.getProperty(
			"unitateMasura",
			"1"
			));
		this.tvaDefault = Integer.parseInt(shortcuts.getProperty(
			"tvaDefault",
			"1"
			));
		this.forceTotal = Boolean.parseBoolean(shortcuts.getProperty(
			"forceTotal",
			"false"
			));
		this.paymentAsFloat = Boolean.parseBoolean(shortcuts.getProperty(
			"paymentAsFloat",
			"false"
			));
		this.paymentReplaceDotWithComma = Boolean.parseBoolean(shortcuts.getProperty(
			"paymentReplaceDotWithComma",
			"false"
			));
		this.discountPerLine = Boolean.parseBoolean(shortcuts.getProperty(
			"discountLaLinie",
			"false"
			));
		this.decimalPlaces2 = Integer.parseInt(shortcuts.getProperty(
			"totalDecimalPlaces",
			"2"
			));
	}

	@Override
	public final void printReceipt(
		Vector saleLineVector,
		double total,
		Vector payments,
		Vector noteVector,
		String operator
		)
	{
		String report = "";
		long multiplier = 1;

		// The multiplier is ten to the power of decimalPlaces, so 2 decimals give 100.
		for (int i = 0; i < decimalPlaces; i++)
		{
			multiplier *= 10;
		}

		for (SaleLine sl : (Vector<SaleLine>) saleLineVector)
		{
			String prod = sl.getProduct();

			double qty = MathUtil.roundDecimal(
				sl.getQuantity(),
				2
				);
			double priceOriginal = MathUtil.roundDecimal(
				sl.getPpuOriginal(),
				2
				);
			double price = MathUtil.roundDecimal(
				sl.getPpuDupaDiscount(),
				2
				);
			// With decimalPlaces 2, a price of 12.5 is sent as Math.round(1250.0) = 1250.
			long pret_ = Math.round(multiplier
					* (this.discountPerLine ? priceOriginal : price));
			String codTva = tvaDefault + "";

			if (Validator.isNotBlank(sl.getCodTva()))
			{
				codTva = sl.getCodTva();
			}
			// Quantity is sent in thousandths, so a quantity of 1.5 becomes 1500.
			String row = "1;"
					+ prod
					+ ";"
					+ unitMeasure
					+ ";"
					+ sl.getDepartament()
					+ ";"
					+ codTva
					+ ";"
					+ pret_
					+ ";"
					+ NumberFormatUtils.formatDecimal(qty * 1000)
					+ ";0;1";
			report += row;
			report += "\n";
			// The discount amount is always positive. ds is "1" when the price fell and "0" when
			// it rose. For example, 10.00 reduced to 8.50 at multiplier 100 gives 1000 - 850 = 150
			// and the record "7;1;0;1;0;150;1".
			if (priceOriginal != price && this.discountPerLine)
			{
				long priceOriginal_ = Math.round(multiplier * priceOriginal);
				long priceNew_ = Math.round(multiplier * price);
				long discount = 0;
				String ds = "0";
				if (priceOriginal > price)
				{
					ds = "1";
					discount = priceOriginal_ - priceNew_;
				}
				else
				{
					discount = priceNew_ - priceOriginal_;
				}
				row = "7;" + ds + ";0;1;0;" + (discount) + ";1";
				report += row;
				report += "\n";
			}
		}
		for (int i = 0; i < noteVector.size(); i++)
		{
			String note = ((String) noteVector.elementAt(i)).toUpperCase();

			// A blank note is replaced by "*" so its record never has an empty text field.
			if (!Validator.isNotBlank(note))
			{
				note = "*";
			}
			String row = "1;" + note + ";8;1;1;100;1000;0;1";
			report += row;
			report += "\n";
		}
		if (payments.size() == 0)
		{
			report += ("3");
			report += "\n";
		}
		else
		{
			double totalPaid = 0;

			for (PaymentSummary ps : (Vector<PaymentSummary>) payments)
			{
				double paidSumD = MathUtil.roundDecimal(
					ps.total,
					2
					);
				// paymentAsFloat chooses formatInteger; otherwise the amount goes through
				// roundToDigits with decimalPlaces2.
				String paidSum = (paymentAsFloat) ? NumberFormatUtils.formatInteger(paidSumD)
						: String.valueOf(MathUtil.roundToDigits(
							paidSumD,
							this.decimalPlaces2
							));

				if (this.paymentReplaceDotWithComma)
				{
					paidSum = paidSum.replaceAll(
						"\\.",
						","
						);
				}

				report += ("5;" + paidSum + ";" + ps.paymentType + ";0;");
				report += "\n";
				totalPaid += ps.total;
			}
			// An unpaid remainder is added as a cash payment using the "CASH" type code. For
			// example, a total of 50 with 30 paid gives a "5;" record of 20.
			if (!StringHelper.isNearZero(totalPaid - total))
			{
				double does = MathUtil.roundDecimal(
					(total - totalPaid),
					this.decimalPlaces2
					);
				String szDoes = (paymentAsFloat) ? NumberFormatUtils.formatInteger(does)
						: String.valueOf(MathUtil.roundToDigits(
							does,
							this.decimalPlaces2
							));
				if (this.paymentReplaceDotWithComma)
				{
					szDoes = szDoes.replaceAll(
						"\\.",
						","
						);
				}
				report += ("5;" + szDoes + ";" + paymentTypes.get("CASH") + ";0;");
				report += "\n";
			}
			// Without forceTotal and with payments present, no closing "3" record is written.
			if (forceTotal)
			{
				report += "3";
				report += "\n";
			}
		}
		printingThread.enqueue(report);
	}

}
