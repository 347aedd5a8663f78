/*
 * Settings preset: port type 1, eight data bits, one stop bit.
 */
package unnamed;

public final class DefaultPortSettings extends SerialParams {

    public DefaultPortSettings() {
        portType = 1;
        dataBits = 8;
        stopBits = 1;
    }
}
