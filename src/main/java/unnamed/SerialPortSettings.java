/*
 * Serializable description of one serial port candidate: name and speed, plus driver library, RTS,
 * DTR, flow control, short take and report folder options. Only name and speed define identity, so
 * equals, hashCode and toString ignore the other fields. PortDetector logs each candidate through
 * toString as "name, speed".
 */
package unnamed;

import java.io.Serializable;

public final class SerialPortSettings implements Serializable {
	private String name;
	private int speed;
	/**
	 * Pure Java until setLibrary is called; rts, forceDtr and shortTake start false.
	 */
	private EcrConfig library = EcrConfig.PURE_JAVA;
	private boolean rts = false;
	/**
	 * Stays null until setFlowControl is called.
	 */
	private Integer flowControl;
	private boolean forceDtr = false;
	private boolean shortTake;

	private String reportXmlExternalFolderRoot;
	private String reportPeriodicalExternalFolderRoot;
	public SerialPortSettings (String name, int speed) {
		this.name = name;
		this.speed = speed;
	}
	public final String getName () {
		return this.name;
	}
	public final void setName (String name) {
		this.name = name;
	}
	public final int getSpeed () {
		return this.speed;
	}
	public final void setSpeed (int speed) {
		this.speed = speed;
	}
	@Override
	public final boolean equals (Object obj) {
		if (this == obj) return true;
		if (obj == null || obj.getClass() != this.getClass()) return false;
		SerialPortSettings o = (SerialPortSettings)obj;
		// Settings with the same name and speed are equal even when their library or line options
		// differ.
		if(!name.equals(o.name) || speed != o.speed) return false;
		return true;
	}
	@Override
	public final int hashCode () {
		// Mixes only name and speed, matching equals; name "A" (hash 65) at 9600 gives 31*65+9600
		// = 11615.
		return 31 * (name == null ? 0 : name.hashCode()) + speed;
	}
	@Override
	public final String toString () {
		return this.name+", "+this.speed;
	}
	public final EcrConfig getLibrary () {
		return this.library;
	}
	public final void setLibrary (EcrConfig libType) {
		this.library = libType;
	}
	public final boolean isRts () {
		return this.rts;
	}
	public final void setRts (boolean rts) {
		this.rts = rts;
	}
	public final Integer getFlowControl () {
		return this.flowControl;
	}
	public final void setFlowControl (Integer flowControl) {
		this.flowControl = flowControl;
	}
	public final boolean isForceDtr () {
		return this.forceDtr;
	}
	public final void setForceDtr (boolean forceDtr) {
		this.forceDtr = forceDtr;
	}
	public final boolean isShortTake () {
		return this.shortTake;
	}
	public final void setShortTake (boolean shortTake) {
		this.shortTake = shortTake;
	}
  public final String getReportPeriodicalExternalFolderRoot () {
    return this.reportPeriodicalExternalFolderRoot;
  }
  public final void setReportPeriodicalExternalFolderRoot (String reportPeriodicalExternalFolderRoot) {
    this.reportPeriodicalExternalFolderRoot = reportPeriodicalExternalFolderRoot;
  }
  public final String getReportXmlExternalFolderRoot () {
    return this.reportXmlExternalFolderRoot;
  }
  public final void setReportXmlExternalFolderRoot (String reportXmlExternalFolderRoot) {
    this.reportXmlExternalFolderRoot = reportXmlExternalFolderRoot;
  }
}
