/*
 * Holds a partner's contact data and the reseller and root-entity contract details, with plain
 * getters and setters for each value. verifyChecksum checks these values against the stored
 * checksum. It joins the values of every declared field through FieldOrderHelper, hashes the
 * result with SHA-1, and compares that hash with checksum.
 */
package unnamed;

import java.io.Serializable;
import java.util.Date;

public class CustomerContact implements Serializable
{
  private String rootEntityLicensingNode;
  private String resellerLicensingNode;
  private String email;
  private String tel;
  private String numePartener;
  private String www;
  private String altele;
  private String backupContact;
  private String resellerContractNumber;
  private String rootEntityContractNumber;
  private String onlineOrderUrl;
  /**
   * The two expiry dates are kept as the given Date references. The setters and getters neither
   * copy nor check them.
   */
  private Date resellerContractExpire;
  private Date rootEntityContractExpire;
  
  /**
   * Only setChecksum assigns this field; nothing in this class computes it. verifyChecksum
   * compares it with the SHA-1 hex digest of the concatenated field values.
   */
  private String checksum;


  public String getAltele()
  {
    return altele;
  }

  public void setAltele(String altele)
  {
    this.altele = altele;
  }

  public String getChecksum()
  {
    return checksum;
  }

  public void setChecksum(String checksum)
  {
    this.checksum = checksum;
  }

  public String getEmail()
  {
    return email;
  }

  public void setEmail(String email)
  {
    this.email = email;
  }

  public String getNumePartener()
  {
    return numePartener;
  }

  public void setNumePartener(String numePartener)
  {
    this.numePartener = numePartener;
  }

  public Date getResellerContractExpire()
  {
    return resellerContractExpire;
  }

  public void setResellerContractExpire(Date resellerContractExpire)
  {
    this.resellerContractExpire = resellerContractExpire;
  }

  public String getResellerContractNumber()
  {
    return resellerContractNumber;
  }

  public void setResellerContractNumber(String resellerContractNumber)
  {
    this.resellerContractNumber = resellerContractNumber;
  }

  public String getResellerLicensingNode()
  {
    return resellerLicensingNode;
  }

  public void setResellerLicensingNode(String resellerLicensingNode)
  {
    this.resellerLicensingNode = resellerLicensingNode;
  }

  public Date getRootEntityContractExpire()
  {
    return rootEntityContractExpire;
  }

  public void setRootEntityContractExpire(Date rootEntityContractExpire)
  {
    this.rootEntityContractExpire = rootEntityContractExpire;
  }

  public String getRootEntityContractNumber()
  {
    return rootEntityContractNumber;
  }

  public void setRootEntityContractNumber(String rootEntityContractNumber)
  {
    this.rootEntityContractNumber = rootEntityContractNumber;
  }

  public String getRootEntityLicensingNode()
  {
    return rootEntityLicensingNode;
  }

  public void setRootEntityLicensingNode(String rootEntityLicensingNode)
  {
    this.rootEntityLicensingNode = rootEntityLicensingNode;
  }

  public String getTel()
  {
    return tel;
  }

  public void setTel(String tel)
  {
    this.tel = tel;
  }

  public String getWww()
  {
    return www;
  }

  public void setWww(String www)
  {
    this.www = www;
  }

  public String getBackupContact()
  {
    return backupContact;
  }

  public void setBackupContact(String backupContact)
  {
    this.backupContact = backupContact;
  }
  
  

  /**
   * The result depends on the field order that concatFields produces from getDeclaredFields().
   * Adding, removing or reordering fields changes the hashed string, so an existing checksum would
   * stop matching. concatFields writes the field order it used into the buffer, and that order is
   * printed to both stdout and stderr.
   */
  public boolean verifyChecksum()
  {
    StringBuffer fieldsOrderStringBuffer = new StringBuffer();
    String fieldsAndValues = FieldOrderHelper.concatFields(this, CustomerContact.class.getDeclaredFields(), fieldsOrderStringBuffer);

    System.out.println("FieldOrder : " + fieldsOrderStringBuffer);
    System.err.println("FieldOrder : " + fieldsOrderStringBuffer);
    
    String sha = StringHelper.sha1Hex(fieldsAndValues);

    // String.equals returns false for a null argument, so an unset checksum never verifies, as
    // long as sha1Hex returns a string.
    return sha.equals(checksum);
  }

  public String getOnlineOrderUrl()
  {
    return onlineOrderUrl;
  }

  public void setOnlineOrderUrl(String onlineOrderUrl)
  {
    this.onlineOrderUrl = onlineOrderUrl;
  }

 
}
