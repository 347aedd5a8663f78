/*
 * Reads a license file, rejects a bad path, empty text or any FieldOrderHelper.validate error,
 * then parses the JSON into a LicenseFile. From it, load fills expiryDate, sequence, hddId, cui
 * and the name vectors. Most failures are reported through LicenseOutput.report and return false.
 * A date-parse failure is only printed to stderr. Fields set before a failure keep their values.
 * The vectors are never cleared, so calling load twice on one instance appends to them.
 */
package unnamed;

import java.io.File;
import java.io.IOException;
import java.text.ParseException;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * Incarca un fisier de licenta, il valideaza si il parseaza intr-un obiect de tip {@link LicenseFile},
 * din care extrage data expirarii, secventa, hdd-ul, CUI-ul si listele de atribute.
 * @see #load(String)
 */
public class LicenseLoader
{
  private final static String logPrefix = LicenseLoader.class.getSimpleName() + " : ";

  public Vector<LicenseEntry> clientNames = new Vector<LicenseEntry>();
  private Vector<LicenseEntry> moduleNames = new Vector<LicenseEntry>();
  private Vector<LicenseEntry> hddNames = new Vector<LicenseEntry>();
  private Vector<LicenseEntry> commonNames = new Vector<LicenseEntry>();

  /**
   * These defaults remain whenever load returns false before reaching the matching assignment.
   */
  public Date expiryDate = null;
  public String sequence = "";
  public String hddId = "";
  public String cui = "";
  
  private LicenseOutput output;
  /**
   * @param output
   */
  public LicenseLoader(LicenseOutput output)
  {
    this.output = output;
  }
  
  /**
   * Incarca si parseaza continutul fisierului de licenta.
   * @param fullPath
   * @return true daca licenta a fost citita corect
   */
  public final boolean load(String fullPath) throws IOException
  {
    File licenseFile = new File(fullPath);
    // A missing path or a directory is rejected before any read, so readFileText only sees regular
    // files.
    if (licenseFile.exists() == false || licenseFile.isDirectory())
    {
      output.report("Cale catre fisierul de licenta invalida");
      return false;
    }
    
    String licenseText = LicenseManager2.readFileText(licenseFile);
    
    if (LicenseManager2.hasText(licenseText) == false)
    {
      output.report("Fisier de licenta gol!");
      return false;
    }    
    
    // Validation works on the File itself, not on the text already read. Any single message
    // rejects the license, and every message is reported.
    Vector<String> errors = FieldOrderHelper.validate(licenseFile);    
    if (errors.size() > 0)
    {
      for (String e : errors)
        output.report(e);
      return false;
    }

    LicenseFile license = LicenseManager2.parseLicenseJson(licenseText);
    if (license == null)
    {
      output.report("Fisier licenta corupt. Eroare fatala!");
      return false;
    }
    
    
    // data_expirare comes from the Licenta_App section and must match LicenseManager2.DATE_FORMAT.
    // If it does not, load returns false without calling output.report.
    String tempExpiryDate = LicenseManager2.getAttribute(license, AttrGroup.Licenta_App.name(), LicenseField.data_expirare.name());
    Date expire = null;
    try
    {
      expire = LicenseManager2.DATE_FORMAT.parse(tempExpiryDate);
    }
    catch (ParseException e)
    {
      System.err.println(logPrefix + "Error while parsing date from JSON : " + tempExpiryDate);
      e.printStackTrace();
      return false;
    }
    
    if (expire != null)
    {
      expiryDate = expire;
      Date dataGenerare = license.getDataGenerare();

      if (dataGenerare == null)
        dataGenerare = new Date();

      String intervalText = LicenseManager2.DATE_TIME_FORMAT.format(dataGenerare);
    }
        
    // Common keys and section entries are collected before the scalar attributes are read. A later
    // majorVersion failure therefore still leaves the vectors filled.
    readCommonAttributes(license.getCommonAttr());
    readAttributes(license.getAttributes());
    String checksum = license.getChecksum();
    
    sequence = LicenseManager2.getAttribute(license, AttrGroup.Licenta_App.name(), LicenseField.sequence.name());
    String appName = LicenseManager2.getAttribute(license, AttrGroup.Licenta_App.name(), LicenseField.name.name());
    String majorVersion = LicenseManager2.getAttribute(license, AttrGroup.Licenta_App.name(), LicenseField.main_version.name());
    hddId = LicenseManager2.getAttribute(license, AttrGroup.Licenta_App.name(), LicenseField.hdd_id.name());
    // Only the digits of the CUI are kept, so a value such as "RO 123" becomes "123".
    cui = EcrHelper.digitsOnly(LicenseManager2.getCui(license));
    
    // main_version must be numeric. Otherwise the license is rejected, even though expiryDate,
    // sequence, hddId and cui are already set.
    if (LicenseManager2.isNumeric(majorVersion) == false)
    {
      output.report("Fisier de licenta incorect! Lipseste majorVersion!");
      return false;
    }
    
    int version = Integer.valueOf(majorVersion);
    
    return true;
    
  }

  
  
  /**
   * Section names match case-insensitively. For Licenta_App only the first attribute set (index 0)
   * is read, so an empty list there throws IndexOutOfBoundsException. Licenta_Module entries are
   * all read, and an entry is skipped unless nume has text and exclude is a boolean string.
   */
  private void readAttributes(final Map<String, List<Map<String, String>>> attributes)
  {
    for (String sectionName : attributes.keySet())
    {
      List<Map<String, String>> sectionEntries = attributes.get(sectionName);
      if (sectionName.equalsIgnoreCase(AttrGroup.Licenta_App.name()))
      {
        Map<String, String> licentaAppSection = sectionEntries.get(0);
        String hdd = licentaAppSection.get(LicenseField.hdd_id.name());
        // This entry is added before the client name check, so it is present even when that
        // section's client name is missing.
        hddNames.add(new LicenseEntry("hdd1SerNumber"));

        String clientName = licentaAppSection.get(LicenseField.tip_aplicatie.name());
        if (LicenseManager2.hasText(clientName) == false)
        {
          System.err.println(logPrefix + "Client name null or empty!");
          // continue moves on to the next section; the rest of the map is still read.
          continue;
        }
        
        clientNames.add(new LicenseEntry(clientName));
      }
      else if (sectionName.equalsIgnoreCase(AttrGroup.Licenta_Module.name()))
      {
        for (Map<String, String> section : sectionEntries)
        {
          String nume = section.get(ModuleField.nume.name());
          String exclude = section.get(ModuleField.exclude.name());
          
          if (LicenseManager2.hasText(nume) == false)
          {
            System.err.println(logPrefix + "Invalid module entry! (" + section + ")");
            continue;
          }
          
          if (LicenseManager2.isBooleanString(exclude) == false)
          {
            System.err.println(logPrefix + "Invalid module exclude value! (" + nume + ")");
            continue;
          }
          
          this.moduleNames.add(new LicenseEntry(nume));
        }
      }
    }
  }
  
  /**
   * Only the keys are recorded, one LicenseEntry each, in the map's iteration order.
   */
  private void readCommonAttributes(Map<String, String> commonAttr)
  {
    for (String attr : commonAttr.keySet())
    {      
      String key = attr;
      String value = commonAttr.get(attr);        

      LicenseEntry e = new LicenseEntry(key);
      commonNames.add(e);
    }
  }
  
}
