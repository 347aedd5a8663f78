/*
 * Lists the features a license can turn on; LicenseManager.applyPlan grants each flag from one
 * plan tier, and hasFeature tests that set.
 */
package unnamed;

public enum FeatureFlag {
	bonLimit300Disabled,
	comentariiFinalEnabled,
	printCodFiscalEnabled,
	cashbackEnabled,
	incarcaCasaEnabled,
	xzReportsEnabled,
	raportareNrBonFiscalEnabled,
	correctBonEnabled,
	prevalidareBonEnabled,
	hideExpirationDate,
	valoareZCurentEnabled,
	verificareCuiEnabled,
	raport394Enabled,
	databaseEnabled,
	afisajClientEnabled,
	xmlReportsEnabled,
	setareDataByUserEnabled,
	periodicReportsEnabled,
	xmlReportsSambaFtp,
	saleReportEnabled,
	posIntegrationEnabled,
	enableWebServer,
	printCode,
	xmlReportsCloud,
	printLogoOrPicture;

}
