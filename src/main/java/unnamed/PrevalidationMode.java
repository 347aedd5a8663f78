/*
 * Three modes whose string form is a display text, so string conversion shows that text instead of
 * the constant name.
 */
package unnamed;

public enum PrevalidationMode {
   CORECTEAZA_BONURI_DACA_SE_POATE("Incearca corectie"),
   REJECT_BONURI_ERONATE("Refuza bonurile eronate"),
   FARA_PREVALIDARE("Prevalidare dezactivata");
   private String humanText;

   private PrevalidationMode(String humanText) {
      this.humanText = humanText;
   }

   public final String toString() {
      return this.humanText;
   }
}
