package unnamed;

import java.util.Date;
import java.util.Map;
import java.util.Vector;

/**
 * The driver hooks every ECR driver answers (EcrPrinterBase gives empty defaults for all but the receipt).
 */
public interface EcrCallback2
{
  /**
   * Apelata la inchiderea unui bon, cu liniile vandute, totalul, platile, mesajele si numarul ultimului bon.
   */
  void printReceipt(Vector<SaleLine> sales, double receiptAmount, Vector<PaymentSummary> payments, Vector<String> messages, String lastReceiptNumber);

  void printReceipt(String text, String id, EcrModel ecrModel, String info, ReceiptCallback callback,
      Map<Integer, Integer> integerMap, Map<String, String> stringMap, Map<Integer, Boolean> booleanMap);

  void onMessage(String message);

  void onAmount(double amount);

  void onDate(Date date);

  void onEnabled(boolean enabled);

  void onError();

  void onEvent(ReceiptLogger2 receiptLogger);

  void onFlag(boolean flag);

  void onFinish();

  void onReady();

  void onReset();

  void onResult(DeviceDetectionHandler handler);

  void onShutdown();

  void onTable(Map table);

  void onTableUpdate(Map table);

}
