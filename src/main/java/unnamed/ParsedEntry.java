/*
 * Splits text on ':' into name, count and label. Parts after the third are ignored. Fewer than
 * three parts throw ArrayIndexOutOfBoundsException, and a non-integer second part throws
 * NumberFormatException.
 */
package unnamed;

public final class ParsedEntry
{
  public String name;
  public Integer count;
  public String label;

  public ParsedEntry()
  {
  }

  public ParsedEntry(String text)
  {
    String[] parts = text.split(":");
    this.name = parts[0];
    this.count = Integer.parseInt(parts[1]);
    this.label = parts[2];
  }
}
