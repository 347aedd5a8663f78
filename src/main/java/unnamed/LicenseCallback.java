package unnamed;

/**
 * Passed as the caller of LicenseManager2.applyLicenseAction, which does not use it.
 */
public final class LicenseCallback
{
}
