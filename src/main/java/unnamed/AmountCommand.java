/*
 * Builds Packet commands that carry an amount. The no-argument form sends command "78" with no
 * data. The four-argument form sends "77" or "76" with a flag digit, the amount and a description.
 * The one-argument form sends "83" with only a padded amount.
 */
package unnamed;

public final class AmountCommand extends Packet
{
  public AmountCommand()
  {
    this.command = "78";
  }

  public AmountCommand(boolean flag, double amount, String description, boolean plata_amanet)
  {
    // plata_amanet alone picks the code: true gives "77" and false gives "76". The data layout is
    // the same for both.
    if (plata_amanet)
      this.command = "77";
    else
      this.command = "76";
    
    // The first data character is '1' when flag is true and '0' otherwise, so the amount starts at
    // the second character.
    String payload = "0";
    if (flag) {
      payload = "1";
    }
    // The amount is converted by EcrHelper.roundScaled with 2 decimals, then padded with '0' to a
    // width of 4. After it, the description is padded with spaces to 32.
    String amountText = String.valueOf(EcrHelper.roundScaled(amount, 2));
    amountText = EcrHelper.padString(4, amountText, Character.valueOf('0'), true);
    payload = payload + amountText;
    description = EcrHelper.padString(32, description, Character.valueOf(' '), false);
    payload = payload + description;
    this.data = payload.getBytes();
  }

  public AmountCommand(double amount)
  {
    this.command = "83";
    String amountText = String.valueOf(EcrHelper.roundScaled(amount, 2));
    this.data = EcrHelper.padString(10, amountText, Character.valueOf('0'), true).getBytes();
  }

  public static byte[] getTestMessage()
  {
    // Returns a new 20-byte array of fixed literal values. It uses no instance state.
    byte[] message = new byte[20];
    message[0] = -64;
    message[1] = 40;
    message[2] = -86;
    message[3] = 85;
    message[4] = 56;
    message[5] = 51;
    message[6] = 48;
    message[7] = 48;
    message[8] = 48;
    message[9] = 48;
    message[10] = 48;
    message[11] = 53;
    message[12] = 48;
    message[13] = 48;
    message[14] = 48;
    message[15] = 48;
    message[16] = -120;
    message[17] = -64;
    message[18] = -64;
    message[19] = -64;
    return message;
  }
}
