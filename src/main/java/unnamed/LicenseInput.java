/*
 * Bundles a GUI reference, output and details buffers, and a buffer holding a number. The buffers
 * are kept by reference, so the caller's writes stay visible here.
 */
package unnamed;

import ro.ixsanix.ecr.EcrMainGui;

public final class LicenseInput
{
  public StringBuffer output;
  public StringBuffer details;
  
  private StringBuffer number;
  public String id;
  private EcrMainGui gui;

  /**
   * Returneaza continutul lui number convertit in int.
   */
  public final int parseValue()
  {
    return Integer.parseInt(number.toString());
  }
  
  /**
   * Delegates to the GUI to map an ECR serial to a PC name.
   */
  public final String resolve(String serial)
  {
    return gui.getPcNameForEcr(serial);
  }

  public LicenseInput(EcrMainGui gui, StringBuffer output, StringBuffer details, StringBuffer alegere, String id)
  {
    this.gui = gui;
    this.output = output;
    this.details = details;
    this.number = alegere;
    this.id = id;

  }
  
}
