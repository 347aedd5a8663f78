/*
 * Packet with command code "88" that carries no data payload.
 */
package unnamed;

public final class ReadStatusCommand extends Packet
{
  public ReadStatusCommand()
  {
    this.command = "88";
  }
}
