/*
 * Shows a three-choice dialog after a failed print and maps the answer to TRY_AGAIN, IGNORE or
 * CANCEL_PRINTING; a closed dialog or any other answer counts as TRY_AGAIN.
 */
package unnamed;

public final class PrintErrorPrompt extends ErrorReporter {
	public static final int CANCEL_PRINTING = 2;
	public static final int TRY_AGAIN = 0;	
	public static final int IGNORE = 1;
		
	public static int askUserAction() {
		String textMsg1 = "<html><font color=red size=5>Printare nu a reusit!</font>";
		String oka = "Mai Incearca";
		String okb = "Continua";
		String reject = "Anuleaza intregul bon";
		String userChoice = EcrHelper.showChoiceDialog(AppWindow.mainFrame,
				textMsg1, "Atentie", 
					new String[] {oka, okb, reject});						
		
		if (userChoice == null) {		
			return TRY_AGAIN;
		}
		
		if (userChoice.equals(oka)) {			
			return TRY_AGAIN;
		} else if (userChoice.equals(okb)) {		
			return IGNORE;
		} else if (userChoice.equals(reject)) {			
			return CANCEL_PRINTING;
		}
		return TRY_AGAIN;
	}		
}
