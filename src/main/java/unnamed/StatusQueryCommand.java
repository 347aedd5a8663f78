package unnamed;

/**
 * Code "64" with no data.
 */
public final class StatusQueryCommand extends Packet
{
  public StatusQueryCommand()
  {
    this.command = "64";
  }
}
