/*
 * Int codes for payment state: trial 1, paid 2, none 3. values() returns a clone on each call, so
 * the private array stays unchanged.
 */
package unnamed;

public final class LicensePaymentState
{
  public static final int trial = 1;
  public static final int paid = 2;
  public static final int none = 3;

  private static final int[] VALUES = new int[] { trial, paid, none };

  public static int[] values()
  {
    return (int[]) VALUES.clone();
  }

  private LicensePaymentState()
  {
  }
}
