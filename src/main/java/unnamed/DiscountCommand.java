package unnamed;

/**
 * Reducere sau majorare pe tot bonul (51)
 */
public final class DiscountCommand extends FiscalCommand {

    private boolean print;
    
  private boolean display;
  
  
  private Double reducere;
  
  private int discountType;
	/**
	 * Constructor
	 * @param print Tiparim reducerile efectuate pe tot bonul. 1
	 * @param display Al doilea camp  scrie 0 daca nu se afiseaza pe display sau 1 daca se doreste afisarea produselor. 1
	 * @param reducere Reducerea efectuata pe tot bonul.
	 * @param discountType Tipul reducerii 
	 */
    public DiscountCommand(boolean print, boolean display, Double reducere,
            int discountType) {
        super();
        
        CMD = 51;
        
        this.print = print;
        this.display = display;
        this.reducere = reducere;
        this.discountType = discountType;
    }



    /**
     * Codul tipului de reducere trimis:
     * 0: NO_DISCOUNT
     * 1: MAJORARE_PROCENTUAL
     * 2: DISCOUNT_PROCENTUAL
     * 3: MAJORARE_VALORIC
     * 4: DISCOUNT_VALORIC
     * Valoarea reducerii se trimite doar cand exista reducere.
     */
    public final byte[] buildData() {
    	String output = "";
    	if (this.print) {
    		output +="1";
    	} else {
    		output +="0";
    	}
    	output+="\t";
    	if (this.display) {
    		output +="1";
    	} else {
    		output +="0";
    	}
    	output+="\t";
    	
    	// The value is formatted even for NO_DISCOUNT but is only appended for other types.
    	String reducereStr = StringHelper.formatCurrency(this.reducere);
    	
    	switch (this.discountType) {
    	case DiscountType.NO_DISCOUNT : {
    		output +="0";
    		break;
    	}
    	case DiscountType.DISCOUNT_PROCENTUAL : {
    		output +="2";
    		break;
    	}
    	case DiscountType.DISCOUNT_VALORIC : {
    		output +="4";
    		break;
    	}
    	case DiscountType.MAJORARE_PROCENTUAL : {
    		output +="1";
    		break;
    	}
    	case DiscountType.MAJORARE_VALORIC : {
    		output +="3";
    		break;
    	}
    	// An unknown discountType leaves the code field empty, but the value is still sent.
    	default : {
    		break;
    	}
    	} 
    	
    	output+="\t";
    	// Every type except NO_DISCOUNT sends the amount in the fourth field.
    	switch (this.discountType) { 
    	case DiscountType.NO_DISCOUNT : {
    		break;
    	}
    	default : {
    		output +=reducereStr;
    		break;
    	}
    	}
    	output+="\t";
    	return output.getBytes();
    }
}
