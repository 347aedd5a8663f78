/*
 * A selectable product entry. equals compares names ignoring case, so "Pos" equals "POS".
 */
package unnamed;

public final class LicenseProduct
{
  public String name;
  public boolean selected;
  public String description;
  public boolean category;
  
  @Override
  public final String toString()
  {
    // The description is appended only when it has non-blank text, and it is added untrimmed: name
    // "A" with description " x " gives "A ( x )".
    return name + ((description != null && description.trim().length() > 0) ? (" (" + description + ")") :  "");
  }

  @Override
  public final boolean equals(Object obj)
  {
    LicenseProduct p = (LicenseProduct) obj;
    
    if (p == null)
      return false;
    
    return this.name.equalsIgnoreCase(p.name);
  }
  
}
