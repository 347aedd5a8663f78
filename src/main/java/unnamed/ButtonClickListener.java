/*
 * Writes the clicked button's text into slot 0 of the shared DialogChoice array, then disposes the
 * dialog so the modal wait returns.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class ButtonClickListener implements ActionListener
{
  private DialogChoice choice;
  
  ButtonClickListener(DialogChoice mc)
  {    
	  this.choice = mc;
  }
  
  public final void actionPerformed(ActionEvent ev)
  {
	 choice.options[0] = ev.getActionCommand();
	 choice.dialog.dispose();	 	     
  }
}
