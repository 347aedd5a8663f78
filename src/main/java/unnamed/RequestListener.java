/*
 * Forwards each log string to the GUI log at WARNING severity. gui must be set, since log calls it
 * directly.
 */
package unnamed;

import ro.ixsanix.ecr.EcrMainGui;

public final class RequestListener
{
  public EcrMainGui gui;

  public final void log(String str)
  {
    gui.appendLog(str, Severity.WARNING);
  }
  
  public RequestListener(EcrMainGui m) 
  {
    gui = m;
  }
  
  

}
