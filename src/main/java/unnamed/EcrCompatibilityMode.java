/*
 * Syntax compatibility modes whose toString returns the display text, so lists and string
 * concatenation show that text instead of the constant name.
 */
package unnamed;

public enum EcrCompatibilityMode {
	
	COMPABILITY_OLD_ECR( "Compatibilitate case vechi (Fprint-SellText-Datprint)" ) , NEW_SYNTAX_2018( "Sintaxa case noi 2018" );
	
	private String humanText;
	
	private EcrCompatibilityMode( String humanText ) {
		this.humanText = humanText;
	}
	
	@Override
	public final String toString() {
		return humanText;
	}
	
}
