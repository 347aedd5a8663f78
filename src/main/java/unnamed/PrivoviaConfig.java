package unnamed;

import java.util.Hashtable;
import java.util.Map;

/**
 * Configuratia de conectare la serverul de licente, citita (Gson) din fisierul criptat
 * licensing_privovia_key.bin. Numele campurilor sunt deduse din getteri.
 */
public final class PrivoviaConfig
{
  private String url;
  private String user;
  private String password;
  private String account;
  /**
   * checksum has the highest weight, 5.0, so it sorts after the other four fields.
   */
  private String checksum;

  public final String getUrl()
  {
    return url;
  }

  public final String getUser()
  {
    return user;
  }

  public final String getPassword()
  {
    return password;
  }

  public final String getAccount()
  {
    return account;
  }

  public final String getChecksum()
  {
    return checksum;
  }

  /**
   * Every declared field must have a weight here (checksum last), like LicenseFile.getOrder().
   */
  public static final Map<String, Double> getOrder()
  {
    // A Hashtable rejects null keys and values and does not keep insertion order, so callers must
    // order fields by the weights.
    Map<String, Double> fieldOrder = new Hashtable<String, Double>();
    fieldOrder.put("url", 1.0);
    fieldOrder.put("user", 2.0);
    fieldOrder.put("password", 3.0);
    fieldOrder.put("account", 4.0);
    fieldOrder.put("checksum", 5.0);
    return fieldOrder;
  }
}
