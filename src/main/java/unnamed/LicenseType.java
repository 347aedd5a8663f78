/*
 * Eight constants naming license kinds, from migrate through modify.
 */
package unnamed;

public enum LicenseType {
    migrate,
    extendBackground,
    extend,
    newLicense,
    newLicenseAfterTrialBackgroud,
    trial,
    trialBG,
    modify;
    
}
