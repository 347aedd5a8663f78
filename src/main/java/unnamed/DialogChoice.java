/*
 * Bundles the one-slot answer array with the dialog a button listener fills and closes.
 */
package unnamed;

import javax.swing.JDialog;

final class DialogChoice
{
 String options[] = null;
 JDialog dialog = null;
 private DialogChoice(){}
 
 DialogChoice(String options[],JDialog dialog)
 {
	 this();
   this.options=options;
   this.dialog = dialog;
 }
}
