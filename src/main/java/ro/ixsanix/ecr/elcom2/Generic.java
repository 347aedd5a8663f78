/*
 * Turns sale lines and payments into semicolon-delimited records separated by CRLF and queues the
 * text on the inherited printing thread. loadConfig sets the unit, the default VAT code and the
 * payment formatting flags that printReceipt reads, so it must be called first. Notes are not
 * written.
 */
package ro.ixsanix.ecr.elcom2;

import java.util.Properties;
import java.util.Vector;

import unnamed.EcrPrinterBase;
import unnamed.MathUtil;
import unnamed.NumberFormatUtils;
import unnamed.PaymentSummary;
import unnamed.SaleLine;
import unnamed.Validator;

@Deprecated
public class Generic extends EcrPrinterBase
{
	private int unitMeasure;
	private int tvaDefault;
	private boolean paymentAsFloat = false;
	private boolean paymentReplaceDotWithComma = false;

	@Override
	public final void loadConfig(Properties shortcuts)
	{
		super.loadConfig(shortcuts);
		this.unitMeasure = Integer.parseInt(shortcuts.getProperty("unitateMasura", "1"));
		this.tvaDefault = Integer.parseInt(shortcuts.getProperty("tvaDefault", "1"));
		this.paymentAsFloat = Boolean.parseBoolean(shortcuts.getProperty("paymentAsFloat", "false"));
		this.paymentReplaceDotWithComma = Boolean.parseBoolean(shortcuts.getProperty(
			"paymentReplaceDotWithComma",
			"false"));
	}

	@Override
	public final void printReceipt(
		Vector saleLineVector,
		double total,
		Vector payments,
		Vector noteVector,
		String operator)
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
			double qty = MathUtil.roundDecimal(sl.getQuantity(), 2);
			// Only the price after discount is sent, scaled to an integer; 9.99 at multiplier 100
			// becomes 999.
			long pret_ = Math.round(multiplier * MathUtil.roundDecimal(sl.getPpuDupaDiscount(), 2));

			String codTva = tvaDefault + "";

			if (Validator.isNotBlank(sl.getCodTva()))
			{
				codTva = sl.getCodTva();
			}
			String row = "1;" + prod + ";" + unitMeasure + ";" + sl.getDepartament() + ";"
				+ codTva + ";" + pret_ + ";" + NumberFormatUtils.formatDecimal(qty * 1000) + ";0;1";
			report += row;
			report += "\r\n";
		}
		for (PaymentSummary ps : (Vector<PaymentSummary>) payments)
		{
			double paidSumD = MathUtil.roundDecimal(ps.total, 2);
			// If paymentAsFloat is false, the payment is scaled by the same multiplier, so 12.34
			// becomes 1234.
			String paidSum = (paymentAsFloat) ? NumberFormatUtils.formatInteger(paidSumD) : String
				.valueOf(Math.round(paidSumD * multiplier));

			if (this.paymentReplaceDotWithComma)
			{
				paidSum = paidSum.replaceAll("\\.", ",");
			}
			report += ("5;" + paidSum + ";" + ps.paymentType + ";0;0");
			report += "\r\n";
		}
		// The closing "3" record is appended even when there are no payments.
		report += ("3");
		report += "\r\n";

		printingThread.enqueue(report);
	}

}
