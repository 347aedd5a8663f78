package unnamed;

/**
 * One queued receipt text for ReceiptFilePrinter.
 */
public final class ReceiptText {
   private final String text;

   /**
    * The text is stored as given; null is accepted.
    */
   public ReceiptText(String text) {
      this.text = text;
   }

   public final String getText() {
      return this.text;
   }
}
