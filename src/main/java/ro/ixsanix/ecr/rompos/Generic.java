/*
 * Builds a tab-separated message for the cash register from the receipt's sale lines and payments,
 * then hands it to the inherited printingThread. Item lines come first, then an optional payment
 * block. When there are descriptions, they are written to DESCRIERE.TXT in the inherited directory
 * before the message is queued. onReady and onReset each overwrite a file in that directory,
 * RAPX.TXT or RAPZ.TXT, with a single tab.
 */
package ro.ixsanix.ecr.rompos;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Iterator;
import java.util.Properties;
import java.util.Vector;

import unnamed.AppLogger;
import unnamed.EcrPrinterBase;
import unnamed.NumberFormatUtils;
import unnamed.PaymentSummary;
import unnamed.SaleLine;
import unnamed.StringHelper;
import unnamed.Validator;

/**
 * TODO how to manage quantity <= 0?
 */
public class Generic extends EcrPrinterBase {

	@Override
	public final void loadConfig(Properties properties) {
		// No settings of its own; everything is read by the base class.
		super.loadConfig(properties);
	}

	/**
	 *  Trimite articolele si platile bonului catre casa de marcat; descrierile se scriu in DESCRIERE.TXT
	 */
	@Override
	public final void printReceipt(Vector<SaleLine> lines, double paidTotal, Vector<PaymentSummary> paymentSummary, Vector<String> descriere, String bonId) {

		// The whole receipt is accumulated here and enqueued once, at the end of the method.
		String g_strMesaj = "";

		for (Iterator<SaleLine> iter = lines.iterator(); iter.hasNext();) {
			SaleLine line = (SaleLine) iter.next();
			
			//nume articol
			String numeArticol = line.getProduct();
			// Tabs are removed because tab is the field separator, so a name containing one would
			// shift every later field.
			numeArticol = numeArticol.replaceAll("\t", ""); 
			numeArticol = numeArticol.trim();
			
			//cotaTva
			String plu = line.getCodTva();
			// The VAT code gets the same tab removal; the variable name plu is kept as it stands.
			plu = plu.replaceAll("\t", ""); 
			plu = plu.trim();
			
			//linie articol
			String cotaTva = numeArticol + "\t";
			cotaTva += NumberFormatUtils.formatLong(line.getQuantity()) + "\t";
			// Price is sent scaled by 10000 and rounded: 12.345 becomes 123450.
			cotaTva += Math.round(line.getPpuDupaDiscount() * 10000.0) + "\t";
			cotaTva +=  plu + "\t";
			cotaTva +=  "\n\r";
			
			
			g_strMesaj += cotaTva;
		}
		
		// inchidere bon
		if (paymentSummary.size() != 0) {
			// The payment block starts with character code 7 and a tab; with no payments the
			// message ends after the last item line.
			g_strMesaj += (char) 7;
			g_strMesaj += "\t";
			
			for (Iterator<PaymentSummary> iter = paymentSummary.iterator(); iter.hasNext();) {
    			PaymentSummary summary = (PaymentSummary)iter.next();
    			
    			String par1 = summary.paymentType;
    			// The payment type is a field too, so tabs are stripped from it as well.
    			par1 = par1.replaceAll("\t", ""); 
    			par1 = par1.trim();

    			g_strMesaj += (par1 + "\t");
    			// Each payment carries its own amount, scaled by 10000.
    			g_strMesaj += Math.round(summary.total * 10000.0) + "\t";
			}
		}
		
		// descriere
		if (descriere.size() > 0) {
			String descriereText = "";

			for (int k = 0; k < descriere.size(); k++) {
				String des = (String) descriere.elementAt(k);
				// Blank entries are skipped, and each kept line is passed through StringHelper.pad
				// with width 40 and then ends with "\r\n".
				if (Validator.isNotBlank(des)) {
					des = StringHelper.pad(40, des, null, false);
					descriereText = descriereText + des + "\r\n";
				}
			}

			// Write failures are only logged, so the receipt message is still enqueued without the
			// description file.
			try {
				FileWriter file;
				// FileWriter without the append flag replaces any earlier file; if every
				// description was blank, the file is written empty.
				file = new FileWriter(directory + File.separator + "DESCRIERE.TXT");
				file.write(descriereText);
				file.flush();
				file.close();
			} catch (IOException logit) {
				AppLogger.logException(this, logit);
			}
		}

		printingThread.enqueue(g_strMesaj);
	}

	@Override
	public final void onReady() {
		try {

			// The file's content is just one tab, for both this method and onReset.
			String g_strMesaj = "\t";
			FileWriter file;
			file = new FileWriter(directory + File.separator + "RAPX.TXT");
			file.write(g_strMesaj);
			file.close();
		} catch (IOException logit) {
			AppLogger.logException(this, logit);
		}
	}

	@Override
	public final void onReset() {
		try {

			String g_strMesaj = "\t";
			FileWriter file;
			file = new FileWriter(directory + File.separator + "RAPZ.TXT");
			file.write(g_strMesaj);
			file.close();
		} catch (IOException logit) {
			AppLogger.logException(this, logit);
		}
	}

}
