/*
 * Drives a fiscal device through the DUDE COM engine instead of a raw serial pipe. connect closes
 * any earlier engine, then connectRxtx creates a new one, sets the COM port number and speed,
 * opens the connection and turns each failure code into a user message; on success it registers a
 * shutdown hook that later calls sendProbe. writeCommand hands one command to execute_Command and
 * remembers it in pendingCommand when the result is 0 or is not a known ResultCode. readResponse
 * then builds a PrinterResponse from the returned text and the engine's status bits, so
 * writeCommand must run before readResponse.
 */
package unnamed;

import com4j.ComException;
import com4j.Holder;

import java.util.Vector;

import ro.prinezo.fiscalwire.dude.ClassFactory;
import ro.prinezo.fiscalwire.dude.ICFD_DUDE;

public class DudeProtocolThread extends EcrConnection2 {
	/**
	 * Null means no open engine: connectRxtx sets it and sendProbe clears it.
	 */
	protected ICFD_DUDE dudeEngine;
	/**
	 * Filled by execute_Command with the reply text; readResponse reads its value.
	 */
	private Holder<String> commandResponse;
	/**
	 * The command whose reply readResponse may build; while it is null, readResponse returns null.
	 */
	private FiscalCommand pendingCommand;

	public DudeProtocolThread(SerialPortSettings settings, ReceiptWriter receiptWriter, int timeout) {
		super(settings, receiptWriter, timeout);
	}

	@Override
	public final String getPortName() {
		return "DudeProtocolThread";
	}

	@Override
	public final boolean connect() {
		// A leftover engine is closed before a new one is created; an interrupt only cuts the wait
		// short.
		if (dudeEngine != null) {
			sendProbe();
			// give the engine time to release the port
			try {
				Thread.sleep(5000L);
			} catch (InterruptedException interruptedException) {
			}
		}
		// Only the DUDE library setting leads to a connection attempt; any other setting returns
		// false.
		switch (config.getLibrary()) {
			case DUDE:
				return this.connectRxtx(config);
		}
		return false;
	}

	protected boolean connectRxtx(SerialPortSettings config) {
		String portName = config.getName();
		int speed = config.getSpeed();
		// Strips the prefix so set_RS232 can parse a bare number, e.g. "COM 12" becomes "12".
		String portNumber = portName.replace("COM", "").trim();
		// Cleared first so that a failed creation leaves null, which the next check reports.
		this.dudeEngine = null;
		try {
			this.dudeEngine = ClassFactory.createCFD_DUDE();
		} catch (ComException ce) {
			AppLogger.logException(this, ce);
		}
		if (this.dudeEngine == null) {
			EcrHelper.showMessageFrame(AppWindow.mainFrame, appName
					+ ": Eroare Initializare Engine DUDE\n" + "Cel mai probabil DUDE nu este instalat corespunzator\n"
					+ "Verificati instalarea corecta a acestuia si apoi apasati OK sau Restart FiscalWire !!",
					UiMessages.cannotContinue);
			return false;
		}
		// The port list is fetched before opening so that the busy-port case below can search it.
		String portList = this.dudeEngine.rs232_COMPortList();
		this.dudeEngine.set_RS232(Integer.parseInt(portNumber), speed);
		// A result of 0 means connected; any other value is mapped through ResultCode to pick a
		// message.
		int count = this.dudeEngine.open_Connection();
		ResultCode rcErr = ResultCode.getByResultCode(count);
		if (rcErr != ResultCode._0) {
			// Known codes are echoed to the receipt writer before the dialog is shown.
			if (rcErr != null)
				receiptWriter.confirmMessage("DudeError : " + rcErr.name() + "=" + rcErr.en);
			String errText;
			DudeErrorCode dbg;
			// A code ResultCode does not know (null) takes the default branch, which reports it
			// through DudeErrorCode.
			switch (rcErr != null ? rcErr : ResultCode._1) {
				case _6: {
					EcrHelper.showMessageFrame(AppWindow.mainFrame,
							appName + ": Nu am detectat echipamentul pe \"" + portName + "\" viteza " + speed + "!!\n"
									+ "1) Verificati ca pe ecran scrie CONEXIUNE PC (OFF 6)\n"
									+ "2) Verificati setarile din FiscalWire (port/viteza)\n"
									+ "Corectati si APOI apasati OK !!",
							UiMessages.cannotContinue);
					return false;
				}
				case _33022: {
					// the port is busy if it is listed, otherwise it is wrong or the device is off
					Vector<String> split = StringHelper.split(portList, '\n');
					boolean found = false;
					for (String line : split) {
						// Each entry loses CR and the COM prefix so it compares with the bare
						// number, e.g. "COM3\r" matches "3".
						line = line.replace("\r", "").replace("COM", "").trim();
						if (!line.equalsIgnoreCase(portNumber))
							continue;
						found = true;
						break;
					}
					if (found) {
						errText = appName + ": port ocupat : \"" + portName
								+ "\"\n Verificati ce aplicatii folosesc portul sau daca FiscalWire e pornit de mai multe ori. \n"
								+ "Inchideti manual DUDE din zona de iconite de langa Ceas/Data - iconita GRI (Device Dependent...) - click dr/exit\n"
								+ "APOI Incercati mai tarziu SAU Restart !!";
						EcrHelper.showMessageFrame(AppWindow.mainFrame, errText, UiMessages.cannotContinue);
						// Closes and disposes the engine created above, so dudeEngine is null
						// again when false is returned.
						this.sendProbe();
						return false;
					}
					errText = appName + ": port incorect : \"" + portName + "\" SAU echipament oprit !\n"
							+ "Verificati ca echipamentul este pornit !\n" + "Porturile active acum sunt : " + portList
							+ "Corectati si APOI apasati OK !!";
					EcrHelper.showMessageFrame(AppWindow.mainFrame, errText, UiMessages.cannotContinue);
					return false;
				}
				default: {
					errText = "";
					rcErr = ResultCode.getByResultCode(count);
					if (rcErr != null) {
						errText = "DudeError : " + rcErr.name() + "=" + rcErr.en;
					} else {
						// Codes unknown to ResultCode are looked up by their decimal text in
						// DudeErrorCode.
						dbg = DudeErrorCode.getByCode(String.valueOf(count));
						errText = "ErrorMessage : " + dbg.name() + "=" + dbg.getRoText();
					}
					EcrHelper.showMessageFrame(AppWindow.mainFrame, appName + ": " + errText, UiMessages.cannotContinue);
					return false;
				}
			}
		}
		receiptWriter.confirmMessage("DUDE CONNECT OK on port " + portName + " speed " + speed);
		if (count == 0) {
			// sendProbe then runs at JVM exit and closes the engine; each successful connect adds
			// one more hook.
			Runtime.getRuntime().addShutdownHook(new DudeCloseHook(this));
		}
		if (count == 0) {
			return true;
		}
		return false;
	}

	/**
	 * Logs, closes and disposes the engine, then nulls the field, so a repeated call only logs the
	 * start message. dispose runs even when close_Connection throws. Being synchronized, the
	 * shutdown hook and connect cannot run it at the same time.
	 */
	public final synchronized void sendProbe() {
		this.receiptWriter.confirmMessage("CloseDude method start");
		if (this.dudeEngine != null) {
			try {
				int result = this.dudeEngine.close_Connection();
				ResultCode rcErr = ResultCode.getByResultCode(result);
				this.receiptWriter.confirmMessage(
						"closeConnection result code " + result + " name " + rcErr.en);
			} catch (Exception ex) {
				receiptWriter.confirmMessage(ex.getMessage());
				AppLogger.logThrowable(this, ex);
			}
			this.dudeEngine.dispose();
			this.dudeEngine = null;
		}
	}

	@Override
	protected final boolean cleanPipe() {
		return true;
	}

	@Override
	protected final void writeCommand(FiscalCommand command, int timeout) {
		// Reset first so that a known error code leaves readResponse returning null.
		pendingCommand = null;
		commandResponse = new Holder();
		// The payload bytes become a String in the platform default charset; the engine writes its
		// reply into commandResponse.
		int result1 = this.dudeEngine.execute_Command(command.getCMD(), new String(command.buildData()),
				commandResponse);
		ResultCode rcErr = ResultCode.getByResultCode(result1);
		// A known nonzero code is only reported. An unknown code is reported and the command is
		// still kept pending.
		if (rcErr != null) {
			if (rcErr != ResultCode._0) {
				String errText = "DudeError : " + rcErr.name() + "=" + rcErr.en;
				FiscalPrinterDriver2.getInstance().uiListener.displayMessage(errText);
				this.receiptWriter.confirmMessage(errText);
			}
		} else {
			DudeErrorCode dbg = DudeErrorCode.getByCode(String.valueOf(result1));
			String errText = "ErrorMessage : " + dbg.name() + "=" + dbg.getRoText();
			FiscalPrinterDriver2.getInstance().uiListener.displayMessage(errText);
			this.receiptWriter.confirmMessage(errText);
			pendingCommand = command;
		}
		// A 0 result marks the command pending whether or not ResultCode knows that code.
		if (result1 == 0) {
			pendingCommand = command;
		}
	}

	@Override
	protected final PrinterResponse readResponse() {
		if (pendingCommand == null) {
			return null;
		}

		String value = commandResponse.value;

		// rebuild the 6 status bytes from the engine's status bits
		byte[] statusBytes = new byte[6];
		// Each of the 6 bytes is built from 8 bits, with bit k adding 2^k. For example, bits 0 and
		// 3 give 1 + 8 = 9, and a set bit 7 makes the cast byte negative (128 becomes -128).
		for (int arrstat = 0; arrstat < 6; ++arrstat) {
			int n = 0;
			for (int k = 0; k < 8; ++k) {
				boolean set = this.dudeEngine.get_SBit_State((byte) arrstat, (byte) k);

				if (set) {
					n = (int) ((double) n + Math.pow(2.0, k));
				}
			}
			statusBytes[arrstat] = (byte) n;
		}

		// The reply text is turned into bytes in the platform default charset and paired with the
		// command code.
		PrinterResponse response = new PrinterResponse(value.getBytes(), statusBytes,
				pendingCommand.getCMD());

		return response;
	}
}
