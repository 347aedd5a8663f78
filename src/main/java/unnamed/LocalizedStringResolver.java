/*
 * Transforms each string by passing it to the wrapped LicenseInput's resolve method and returning
 * that result.
 */
package unnamed;

public final class LocalizedStringResolver implements StringTransformer {

	private LicenseInput settings;
	
	public LocalizedStringResolver( LicenseInput settings ) {
		this.settings = settings;
	}

	@Override
	public final String transform(String input) {
		return settings.resolve(input);
	}
        
}
