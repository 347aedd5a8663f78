/*
 * Holds a single name. LicenseLoader fills its client, module, hdd and common-attribute vectors
 * with these.
 */
package unnamed;

public final class LicenseEntry
{
  public String name;

  public LicenseEntry(String name)
  {
    this.name = name;
  }
  
  public LicenseEntry()
  {
  }
  
}
