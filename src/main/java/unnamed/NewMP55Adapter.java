/*
 * Connects EcrCallback events to the user interface and to the printer's receipt listeners.
 * displayMessage and confirm show dialogs on AppWindow.mainFrame only while
 * NewMP55.isErrorNotificationsEnabled is true for the wrapped printer. onItemSold passes its four
 * arguments unchanged to each listener in printer.bonListeners.
 */
package unnamed;

import java.awt.Component;
import java.util.Iterator;

import ro.ixsanix.ecr.datecs.NewMP55;

public final class NewMP55Adapter
  implements EcrCallback
{
  private NewMP55 printer;

  public NewMP55Adapter(NewMP55 printer)
  {
    this.printer = printer;
  }

  @Override
  public final void displayMessage(String message)
  {
    if (NewMP55.isErrorNotificationsEnabled(this.printer)) {
      EcrHelper.showErrorMessage(AppWindow.mainFrame, message, UiMessages.attention);
    }
  }

  @Override
  public final boolean confirm(String message)
  {
    if (NewMP55.isErrorNotificationsEnabled(this.printer)) {
      return EcrHelper.confirmDialog((Component) AppWindow.mainFrame, message, UiMessages.confirmation);
    }
    // When notifications are off, no dialog is shown and every confirmation counts as accepted.
    return true;
  }

  @Override
  public final void onItemSold(int firstValue, int secondValue, String text, boolean flag) 
  {
    Iterator iterator = this.printer.bonListeners.iterator();
    while (iterator.hasNext())
    {
      // Each element is cast to ReceiptLogger2. An element of any other type throws
      // ClassCastException and stops the loop.
      ReceiptLogger2 listener = (ReceiptLogger2)iterator.next();
      BonStatus status = BonStatus.BON_SELLED_NORMALLY;
      
      listener.writeReceiptLog(firstValue, secondValue, text, flag);
    }
  }
}
