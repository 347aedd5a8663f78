/*
 * Mutable serial settings: port name, speed, port type, data bits, stop bits and an RTS flag. Data
 * bits default to 8 and stop bits to 1, and the reset methods restore these values.
 */
package unnamed;

public class SerialParams {

    public String name;
    public int speed;

    protected int portType = 1;
    
    public final int getPortType() {
        return portType;
    }
    
    protected int dataBits = 8;


    public final int getDataBits() {
        return dataBits; 
    }

    public final void resetDataBits() {
        this.dataBits  = 8;
    }

    protected int stopBits = 1;

    public final int getStopBits() {
        return stopBits;
    }

    public final void resetStopBits() {
        this.stopBits = 1;
    }

    /**
     * Package-private, so only code in this package sets it.
     */
    boolean rts = false;

    /**
     * Always prints parity as 0; no parity field is stored.
     */
    @Override
	public String toString() {
        final StringBuilder sb = new StringBuilder();
        sb.append("PortSettingsPureJava{");
        sb.append("dataBits=").append(dataBits);
        sb.append(", name='").append(name).append('\'');
        sb.append(", speed=").append(speed);
        sb.append(", portType=").append(portType);
        sb.append(", stopBits=").append(stopBits);
        sb.append(", pariry=0");
		sb.append(", RTS=").append(rts);
        sb.append('}');
        return sb.toString();
    }
}
