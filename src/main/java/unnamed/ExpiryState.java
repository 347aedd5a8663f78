/*
 * Int codes 1 to 4 for license expiry states. License.isExpired treats only expiredAlready (4) as
 * expired. values() returns a fresh clone, so callers cannot alter the shared array.
 */
package unnamed;

/**
 * Starile de expirare ale licentei.
 */
public final class ExpiryState
{
  public static final int notExpiringSoon = 1;
  public static final int expireSoonMustNotify = 2;
  public static final int expireSoonMustExtend = 3;
  public static final int expiredAlready = 4;

  private static final int[] VALUES = new int[] { notExpiringSoon, expireSoonMustNotify, expireSoonMustExtend, expiredAlready };

  public static int[] values()
  {
    return (int[]) VALUES.clone();
  }

  private ExpiryState()
  {
  }
  
}
