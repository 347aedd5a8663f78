/*
 * Pairs a request code with a request id. The id is a boxed Long and may be null.
 */
package unnamed;

public final class LicenseRequest
{
  public String requestCode;
  public Long requestId;

}
