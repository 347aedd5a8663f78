/*
 * Endless sender for the client's queue. Every 500 ms it reads the first entry without removing it
 * and posts it with ReceiptCallback.postForm. It removes the entry only when the reply equals
 * "OK", ignoring case, so any other reply or an exception leaves the entry to be retried in the
 * next round.
 */
package unnamed;

import ro.ixsanix.ecr.client.Generic;

public final class PollingThread extends Thread
{
  private Generic client;

  public PollingThread(Generic client)
  {
    this.client = client;
  }

  @Override
  public final void run()
  {
    while (true)
    {
      String entry = this.client.peekFirst();
      if (entry != null) {
        try
        {
          String response;
          if (((response = ReceiptCallback.postForm((String)entry)) != null) && 
            (response.equalsIgnoreCase("OK")))
          {
            this.client.removeFirst();
          }
        }
        catch (Exception e)
        {
          // Exceptions are only logged, so one failing entry cannot stop the loop.
          AppLogger.logException(
            this, 
            e);
        }
      }

      try
      {
        // Interrupts are swallowed, so the thread never leaves the loop.
        Thread.sleep(500L);
      }
      catch (InterruptedException e)
      {
      }
    }
  }
}
