package unnamed;

import java.util.Vector;

/**
 * Output-ul licentei
 */
public final class LicenseOutput
{
  // Rezultatul va fi colectat aici (avem si erori si mesaje)
  public Vector errors;
  public Vector messages;
  
  /**
   * Each message is added to both lists, so errors and messages always grow together.
   */
  public final void report(String message)
  {
    this.errors.add(message);
    this.messages.add(message);
  }
  
  public LicenseOutput(Vector errors, Vector messages)
  {
    this.errors = errors;
    this.messages = messages;
  }
  
}
