/*
 * Six constants naming license fields; name() gives each exact spelling.
 */
package unnamed;

public enum LicenseField {
	data_expirare,
	hdd_id,
	main_version,
	name,
	tip_aplicatie,
	sequence

}
