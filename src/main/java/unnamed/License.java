package unnamed;

/**
 * Informatii despre o licenta: validitate, zile ramase si starea expirarii.
 */
public final class License
{
  public String licenseId;

  /// Indica daca license este valida sau nu
  public boolean valid;
  
  public boolean online;
  public int daysLeft;
  public int daysUntilExpiry;
  public int expiryState;
  
  public FeatureLevel featureLevel;

  public boolean invalid;
  public boolean mismatch;
  public int level;
  public String filePath;
  public int paymentState;
    
  /**
   * Only expiredAlready counts as expired; the two expire-soon states still leave the license
   * usable.
   */
  public final boolean isExpired()
  {
    if (expiryState == ExpiryState.expiredAlready)
      return true;
    
    return false;
  }
  
}
