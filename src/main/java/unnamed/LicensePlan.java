/*
 * License tiers, each carrying the numeric feature level that LicenseManager compares when
 * choosing among licenses.
 */
package unnamed;

public enum LicensePlan implements FeatureLevel {
	fiscalWireFree(0.0),
	fiscalWireBasic(1.0),
	fiscalWirePro(2.0),
	fiscalWireUltimate(9.0);
	
	private double featureLevel;

	LicensePlan(double level) {
		this.featureLevel = level;
	}

	@Override
	public final double getFeatureLevel() {
		return this.featureLevel;
	}
}
