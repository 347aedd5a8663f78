/*
 * Packet with command code "86" that carries no data payload.
 */
package unnamed;

public final class ReportCommand extends Packet
{
  public ReportCommand()
  {
    this.command = "86";
  }
}
