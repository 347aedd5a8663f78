/*
 * Payment constants grouped by name prefix, each with a character code and a permiteRest flag.
 * Codes repeat across groups ('0' opens every group) and DP25_CARD_NATIVE's 'N' is the only
 * non-digit, so a code identifies a constant only within its group.
 */
package unnamed;

public enum PaymentMethod {
   MP55_CASH('0', true),
   MP55_CEC('1', true),
   MP55_CARD('2', true),
   MP55_TICKET('3', false),
   MP55B_CASH('0', true),
   MP55B_CARD('1', true),
   MP55B_TICKET('2', true),
   DP25_CASH('0', true),
   DP25_CARD('1', false),
   DP25_CARD_NATIVE('N', false),
   DP25_CEC('2', false),
   DP25_CREDIT('3', false),
   DP25_TICHET('5', false),
   DP25_CUPON('6', false),
   WP50_CASH('0', true),
   WP50_CARD('1', false),
   WP50_CREDIT('2', false),
   WP50_TICHET_MASA('3', false),
   WP50_TICHET_VALORIC('4', false),
   WP50_VOUCHER('5', false),
   WP50_PLATA_MODERNA('6', false),
   WP50_CARD_SI_AVANS_NUMERAR('7', true),
   WP50_ALTA('8', false),
   WP50_VALUTA('9', true);
   private char code;
   private boolean permiteRest;

   private PaymentMethod(char code, boolean permiteRest) {
      this.code = code;
      this.permiteRest = permiteRest;
   }

   public final char getCode() {
      return this.code;
   }

   public final boolean isPermiteRest() {
      return this.permiteRest;
   }
}
