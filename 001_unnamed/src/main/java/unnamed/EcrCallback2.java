package unnamed;

import java.util.Vector;

/**
 * Callback for a closed receipt.
 */
public interface EcrCallback2
{
  /**
   * Apelata la inchiderea unui bon, cu liniile vandute, totalul, platile, mesajele si numarul ultimului bon.
   */
  void onReceipt(Vector<SaleLine> sales, double receiptAmount, Vector<PaymentSummary> payments, Vector<String> messages, String lastReceiptNumber);

}
