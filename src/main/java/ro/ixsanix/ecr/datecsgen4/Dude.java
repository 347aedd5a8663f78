package ro.ixsanix.ecr.datecsgen4;

import unnamed.DudeConnector;
import unnamed.EcrConfig;
import unnamed.DudeProtocolThread;
import unnamed.AppLogger;
import unnamed.SerialPortSettings;

public class Dude extends Generic
{

	/**
	 * Opreste driverul curent, creeaza unul nou (TCP sau serial, dupa portul configurat) si il
	 * porneste imediat doar daca variabila booleana active este true.
	 */
	@Override
	public final synchronized void onEnabled(boolean active)
	{
		AppLogger.warning(
			this,
			"STARTING ECR DRIVER"
			);

		// Stops the previous driver before replacing it, so two drivers never run against the same
		// port.
		if (driver != null)
		{
			driver.stop();
		}

		// A port value starting with "tcp" selects the network connector. Any other value is
		// treated as a serial port name.
		if (ecrPort.startsWith("tcp"))
		{
			// The speed is passed as -1 because a TCP connection has no baud rate.
			SerialPortSettings set = new SerialPortSettings(ecrPort, -1);
			// The connector talks through the DUDE engine: DudeProtocolThread.connect only
			// dispatches for DUDE.
			set.setLibrary(EcrConfig.DUDE);
			set.setReportPeriodicalExternalFolderRoot(periodicReportFolder);
			set.setReportXmlExternalFolderRoot(xmlReportFolder);
			driver = new DudeConnector(
				set,
				ecrListener,
				ecrId
				);
		}
		else
		{
			SerialPortSettings set = new SerialPortSettings(ecrPort, ecrSpeed);
			// The library setting is applied only on the serial path.
			set.setLibrary(library);
			set.setReportPeriodicalExternalFolderRoot(periodicReportFolder);
			set.setReportXmlExternalFolderRoot(xmlReportFolder);
			driver = new DudeProtocolThread(
				set,
				ecrListener,
				ecrId
				);
		}

		// The driver is always rebuilt, but it starts only when active is true, so a disabled
		// printer keeps a configured yet stopped driver.
		if (active)
		{
			driver.start();
		}
	}

}
