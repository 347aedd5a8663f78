package unnamed;

import java.util.Date;
import java.util.Vector;

/**
 * The data LicenseManager2.buildLicense reads to build a license request.
 */
public interface LicenseRequest2
{
  String getHddId();
  String getBdId();
  String getClientName();
  String getBrand();
  String getCompany();
  String getCui();
  /**
   * LicenseRequestData parses this from the sequence field; non-numeric text throws
   * NumberFormatException.
   */
  int getSequence();
  Date getExpirationDate();
  String getMainVersion();
  String getAppType();
  Vector<String> getModules();
  String getEmail();
  String getPhone();
}
