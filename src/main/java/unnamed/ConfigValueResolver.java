/*
 * Transforms each string by passing it to the wrapped LicenseInput's resolve and returning that
 * result.
 */
package unnamed;

public final class ConfigValueResolver implements StringTransformer {
	
	private LicenseInput settings;
	
	public ConfigValueResolver( LicenseInput settings ) {
		this.settings = settings;
	}

	@Override
	public final String transform(String input) {
		return settings.resolve(input);
	}

}
