/*
 * Prints file-transfer progress and outcome to standard output.
 */
package unnamed;

import eu.privovia.filetransfer.FileTransferStatusListener;

public final class TransferListener implements FileTransferStatusListener {
   public final void bytesReceived(long received, long total) {
      // Percentage is truncated long arithmetic: 512 of 2048 prints 25%; a total of 0 throws
      // ArithmeticException.
      System.out.println((new StringBuilder("Uploaded : ")).append(received * 100L / total).append("%").toString());
   }

   public final void interrupted() {
      System.out.println("Transfer intrerupt");
   }

   public final void completed() {
      System.out.println("Transfer complet");
   }

   public final void error(String message) {
      System.out.println((new StringBuilder("Eroare la transmisie : ")).append(message).toString());
   }
}
