package ro.ixsanix.ecr.sapel;

import java.util.Iterator;
import java.util.Properties;
import java.util.Vector;

import unnamed.EcrPrinterBase;
import unnamed.NumberFormatUtils;
import unnamed.MathUtil;
import unnamed.PaymentSummary;
import unnamed.SaleLine;
import unnamed.StringHelper;

public class Generic extends EcrPrinterBase {
    private boolean subtotalRequired;
    private boolean showDecimalSimbol;
    private String decimalSimbol = ".";

	@Override
	public final void loadConfig(Properties properties) {
		super.loadConfig(properties);
        subtotalRequired = Boolean.parseBoolean(properties.getProperty("subtotalRequired", "false"));
        showDecimalSimbol = Boolean.parseBoolean(properties.getProperty("showDecimalSimbol", "false"));
        decimalSimbol = properties.getProperty("decimalSimbol", ".");
	}
	
	@Override
	public final void printReceipt(Vector<SaleLine> linii, double total, Vector<PaymentSummary> payments, Vector<String> discounts, String orderId) {
		String printMessage = ""; // mesaj pentru imprimare
		String aux = ""; // variabila auxiliara pentru procesari partiale
		SaleLine sl = null; // linie de vanzare
		PaymentSummary ps = null; // rezumat de plata
		
		for (Iterator<SaleLine> iter = linii.iterator(); iter.hasNext();) {
			aux = "";
			
			// preiau linia de vanzare
			sl = (SaleLine) iter.next();			
			
			// descriere articol - maxim 20 caractere.
			aux = StringHelper.pad(20, sl.getProduct(), Character.valueOf(' '), false);
			
			// virgula (delimitator)
			aux += ",";			
			// cantitate articol - maxim 8 caractere.
			double quantity = sl.getQuantity();
			aux += StringHelper.pad(8, NumberFormatUtils.formatLong(quantity), Character.valueOf('0'), true) + ",";
			
			// pret unitar articol - maxim 8 caractere
			long ppuRounded = MathUtil.roundToDigits(sl.getPpuDupaDiscount(), decimalPlaces);
			aux += StringHelper.pad(8, String.valueOf(ppuRounded), Character.valueOf('0'), true) + ",";
			
			// numar departament articol - maxim 2 digits
			String departament = StringHelper.pad(2, sl.getDepartament()+"", new Character('0'), true);
			// adaug departmentul
			aux += departament;
			
			// adaugare linie curenta la mesajul general, terminat obligatoriu cu \r\n
			printMessage += aux + "\r\n";			
		}
		
		// daca exista subtotal se adauga semnul + pe o linie noua, terminat cu \r\n
        if (subtotalRequired) {
            // The "+" line sits between articles and payments only when subtotalRequired is set.
            printMessage += "+\r\n";
        }
		
		// pune payment default URMATOR
		if (payments.size() == 0) {
			// With no payments a single "<" line closes the receipt.
			printMessage += "<\r\n";
		} else {
			for (Iterator<PaymentSummary> iter = payments.iterator(); iter.hasNext();) {
    			ps = (PaymentSummary)iter.next();
    			String totalPlata = NumberFormatUtils.formatInteger(ps.total);
    			// Only the first character of decimalSimbol is removed below; a comma setting also
    			// swaps the separator first.
    			if (decimalSimbol.contains(",")) {
    			    totalPlata = NumberFormatUtils.swapDecimalSeparator(totalPlata);
				}
    			if (!showDecimalSimbol) {
                    totalPlata = NumberFormatUtils.removeChar(totalPlata, decimalSimbol.charAt(0));
				}
    			printMessage += ps.paymentType + totalPlata + "\r\n";
			}
		}
		
		printingThread.enqueue(printMessage);
	}	
}
