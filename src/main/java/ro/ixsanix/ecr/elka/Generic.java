/*
 * Writes each sale line as a comma-separated record, followed by payment records and a final "0,0"
 * record, with "\n\r" after each record. The whole text is queued on the inherited printing
 * thread.
 */
package ro.ixsanix.ecr.elka;

import java.util.Vector;

import unnamed.EcrHelper;
import unnamed.EcrPrinterBase;
import unnamed.PaymentSummary;
import unnamed.SaleLine;
import unnamed.StringHelper;

public class Generic extends EcrPrinterBase
{
	@Override
	public final void printReceipt(
		Vector saleLineVector,
		double total,
		Vector payments,
		Vector noteVector,
		String operator)
	{
		String report = "";

		for (SaleLine sl : (Vector<SaleLine>) saleLineVector)
		{
			String prod = StringHelper.pad(12, sl.getProduct(), null, false);
			String qty = EcrHelper.formatNumber(0, 3, sl.getQuantity());
			String pret = EcrHelper.formatNumber(0, 2, sl.getPpuDupaDiscount());
			// Record fields are code, department, the quoted product padded to 12, price,
			// quantity, VAT code, the inherited formatItemGroup result and a fixed "+0000".
			String row = sl.getCod() + "" + "," + sl.getDepartament() + "," + "\"" + prod;
			row += "\"," + pret + "," + qty + "," + sl.getCodTva() + "," + formatItemGroup(sl) + ",+0000";
			report += row;
			report += "\n\r";
		}

		// "0,0" ends the receipt in both branches, after any payment records.
		if (payments.size() == 0)
		{
			report += ("0,0");
			report += "\n\r";
		}
		else
		{
			for (PaymentSummary ps : (Vector<PaymentSummary>) payments)
			{
				String paidSum = EcrHelper.formatNumber(0, 2, ps.total);
				report += (ps.paymentType + "," + paidSum);
				report += "\n\r";
			}
			report += ("0,0");
			report += "\n\r";
		}
		printingThread.enqueue(report);
	}
}
