/*
 * Port settings: name and timeout are unset by default, with 8 data bits and 1 stop bit.
 */
package unnamed;

public final class SerialConfig {
    String portName;
    int timeoutMs;
    int dataBits = 8;
    int stopBits = 1;
}
