package unnamed;

import java.io.Serializable;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

/**
 * Aceasta clasa reprezinta modelul fisierului de licenta.
 * Scrierea si citirea/despatarea obiectelor de acest tip va trebui sa tina cont de structura lor.
 * @see #attributes
 */
public final class LicenseFile implements Serializable
{
  /**
   * Every field name below must match a key in getOrder, which fixes the field order for the
   * checksum.
   */
  private String bdID;
 
  /**
   * Numele clientului
   */
  private String clientName;
  
  private String pcName;
  
  
  private String checksum;
  
  private Date dataGenerare;
  
  /**
   * Atributele comune ale licentei
   */
  private Map<String, String> commonAttr = new HashMap<String, String>();
  
  /**
   * Atributele licentei, grupate pe sectiuni (de ex. Licenta_App, Licenta_Module);
   * fiecare sectiune contine o lista de seturi de atribute.
   */
  private Map<String, List<Map<String, String>>> attributes = new HashMap<String, List<Map<String, String>>>();

  public final String getClientName()
  {
    return clientName;
  }

  public final void setClientName(String clientName)
  {
    this.clientName = clientName;
  }

  public final String getChecksum()
  {
    return checksum;
  }

  public final void setChecksum(String checksum)
  {
    this.checksum = checksum;
  }


  public final Map<String, String> getCommonAttr()
  {
    return commonAttr;
  }

  public final void setCommonAttr(Map<String, String> commonAttr)
  {
    this.commonAttr = commonAttr;
  }

  public final String getBdID()
  {
    return bdID;
  }

  public final void setBdID(String bdID)
  {
    this.bdID = bdID;
  }

  public final String getPcName()
  {
    return pcName;
  }

  public final void setPcName(String pcName)
  {
    this.pcName = pcName;
  }


  public final Map<String, List<Map<String, String>>> getAttributes()
  {
    return attributes;
  }

  public final void setAttributes(Map<String, List<Map<String, String>>> attributes)
  {
    this.attributes = attributes;
  }

  public final Date getDataGenerare()
  {
    return dataGenerare;
  }

  public final void setDataGenerare(Date dataGenerare)
  {
    this.dataGenerare = dataGenerare;
  }
  
  /**
   * Returneaza o mapare ce strange ordinea campurilor intr-o instanta LicenseFile
   */
  public static final Map<String, Double> getOrder()
  {
    // Positions 1 to 7 follow the fields in the order they are declared, with checksum last. A
    // Hashtable holds no order itself, so callers must sort by these values. Renaming a field
    // without updating its key here breaks that lookup.
    Map<String, Double> fieldOrder = new Hashtable<String, Double>();

    fieldOrder.put("bdID", 1.0);
    fieldOrder.put("clientName", 2.0);
    fieldOrder.put("pcName", 3.0);

    fieldOrder.put("dataGenerare", 4.0);
    fieldOrder.put("commonAttr", 5.0);
    fieldOrder.put("attributes", 6.0);
    fieldOrder.put("checksum", 7.0);
    
    return fieldOrder;
  }

}
