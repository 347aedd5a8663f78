/*
 * Connects to the device, then runs the interface's loop only if it was not stopped meanwhile.
 */
package unnamed;

final class PrintingThread extends Thread {
   private AbstractEcrInterface ecr;

   PrintingThread(AbstractEcrInterface ecr) {
      this.ecr = ecr;
   }

   public final void run() {
      this.ecr.connect(true);
      if(this.ecr.running) {
         this.ecr.runLoop();
      }

   }
}
