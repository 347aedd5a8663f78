/*
 * Builds command "70" with four fixed data bytes, or command "84" with an amount scaled with 2
 * decimals and padded with '0' to 10. getTestMessage returns a new 20-byte literal array, with the
 * same values as AmountCommand.getTestMessage.
 */
package unnamed;

public final class TestCommand extends Packet
{
  public TestCommand()
  {
    this.command = "70";
    this.data = new byte[4];
    this.data[0] = 49;
    this.data[1] = 48;
    this.data[2] = 48;
    this.data[3] = 48;
  }

  public TestCommand(double amount) {
    this.command = "84";
    String amountText = String.valueOf(EcrHelper.roundScaled(amount, 2));
    this.data = EcrHelper.padString(10, amountText, Character.valueOf('0'), true).getBytes();
  }

  public static byte[] getTestMessage()
  {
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
