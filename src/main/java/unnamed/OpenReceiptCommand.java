/*
 * Packet with command code "79" that carries no data payload.
 */
package unnamed;

public final class OpenReceiptCommand extends Packet
{
  public OpenReceiptCommand()
  {
    this.command = "79";
  }
}
