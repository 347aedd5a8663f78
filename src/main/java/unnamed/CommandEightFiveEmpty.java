/*
 * Packet with command code "85" that carries no data payload.
 */
package unnamed;

public final class CommandEightFiveEmpty extends Packet
{
  public CommandEightFiveEmpty()
  {
    this.command = "85";
  }
}
