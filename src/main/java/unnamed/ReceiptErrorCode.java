/*
 * Error codes each carrying a canBeRepaired flag; only TOTALUL_NU_ACOPERA_PRODUSELE and
 * TOTAL_DEJA_ATINS_DAR_LINIE_TOTAL_INTEGRAL are marked repairable.
 */
package unnamed;

public enum ReceiptErrorCode {
   TOTALUL_NU_ACOPERA_PRODUSELE(true),
   TVA_INCORECT(false),
   DEPARTAMENT_INCORECT(false),
   TIP_PLATA_INCORECT(false),
   SINTAXA_INCORECTA(false),
   NR_LOGIC_INCORECT(false),
   FUNCTIE_RETUR_NESUPORTATA(false),
   PLATA_MAI_MARE_DECAT_TOTALUL_SI_NU_POT_DA_REST(false),
   TOTAL_DEJA_ATINS_DAR_LINIE_TOTAL_INTEGRAL(true),
   COTA_TVA_NEPROGRAMATA(false),
   COTA_TVA_DEZACTIVATA(false),
   RESPONSE_FILE(false);
   private boolean canBeRepaired;

   private ReceiptErrorCode(boolean canBeRepaired) {
      this.canBeRepaired = canBeRepaired;
   }

   public final boolean isCanBeRepaired() {
      return this.canBeRepaired;
   }
}
