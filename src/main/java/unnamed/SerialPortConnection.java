/*
 * Serial transport for the worker loop inherited from SerialPortEcrThread. isConnected opens the
 * port named in SerialPortSettings with either PureJavaComm or RXTX. It sets speed, 8 data bits, 1
 * stop bit and no parity, applies optional flow control and RTS, and stores the port's streams in
 * the inherited inputStream and outputStream. Reopening a port that is already held first closes
 * it and waits three seconds. Clearing running ends the inherited loop, after which run closes
 * whichever port objects exist. Serial numbers given to acceptSerialNumber go to
 * serialNumberInterface.
 */
package unnamed;

import gnu.io.CommPortIdentifier;
import gnu.io.NoSuchPortException;
import gnu.io.PortInUseException;
import gnu.io.SerialPort;
import gnu.io.UnsupportedCommOperationException;

import java.io.IOException;
import java.util.Enumeration;

public final class SerialPortConnection extends SerialPortEcrThread
{
  /**
   * Serves both as the owner name passed to open and as the prefix of the error dialogs.
   */
  private static String TAG = "NewMP55SerialImpl";
  private SerialPortSettings settings;
  /**
   * Each port field is set only by its own open method. pollDevice and run act on whichever one is
   * non-null.
   */
  private SerialPort rxtxPort = null;
  private purejavacomm.SerialPort pureJavaPort = null;
  /**
   * Must be assigned before a serial number arrives, or acceptSerialNumber logs an error and
   * returns false.
   */
  public DeviceDetectionHandler serialNumberInterface;
  
  public SerialPortConnection(EcrCallback ecbParam, SerialPortSettings portSettings, int firstOption, int secondOption, int thirdOption, int fourthOption, boolean flag)
  {
    super(portSettings.isShortTake(), firstOption, secondOption, fourthOption, flag);
    this.settings = portSettings;
    this.orderLog = ecbParam;
    // Both stores get fixed names, so every instance of this class uses the same two names.
    this.bonQueue = new BonQueue2("_datecs_gen1_persistent_product_list");
    this.bonStore = new FeedbackStore("_datecs_gen1_persistent_feedback_list");
    this.uiListener = new ConnectionWrapper(this);
  }
  
  /**
   * Stops the reader; the port is closed once its loop ends.
   */
  public final void shutdown()
  {
    this.running = false;
  }

  @Override
  public final void run()
  {
    // Both ports are closed only after super.run returns, so the streams stay open for the whole
    // inherited run.
    super.run();
    if (this.pureJavaPort != null) {
      this.pureJavaPort.close();
    }
    if (this.rxtxPort != null) {
      this.rxtxPort.close();
    }
  }

  @Override
  public final boolean isConnected()
  {
    // Each call opens the port again, so this acts as a connect step and not as a pure query.
    // Library values other than PURE_JAVA and RXTX return false without opening anything.
    switch (this.settings.getLibrary())
    {
    case PURE_JAVA: 
      return openPureJavaPort(this.settings);
    case RXTX: 
      return openRxtxPort(this.settings);
    }
    return false;
  }

  @Override
  public final void pollDevice()
  {
    // When forceDtr is set, DTR is raised on each port object that exists. Otherwise DTR is left
    // as the library set it.
    if (this.settings.isForceDtr())
    {
      if (this.pureJavaPort != null) {
        this.pureJavaPort.setDTR(true);
      }
      if (this.rxtxPort != null) {
        this.rxtxPort.setDTR(true);
      }
    }
  }

  private boolean openRxtxPort(SerialPortSettings portSettings)
  {
    String portName = portSettings.getName();
    try
    {
      // An existing port is closed, with any close error ignored, and the method then waits three
      // seconds before searching again. An interrupt only ends the wait early.
      if (this.rxtxPort != null)
      {
        try
        {
          this.rxtxPort.close();
        }
        catch (Exception ignored) {}
        try
        {
          Thread.sleep(3000L);
        }
        catch (InterruptedException interrupted) {}
      }
      this.rxtxPort = null;
      boolean portFound = false;
      CommPortIdentifier portIdentifier = null;
      // The loop prints every port it passes and stops at the first whose name equals portName
      // ignoring case, leaving that identifier in portIdentifier.
      Enumeration portIdentifiers = CommPortIdentifier.getPortIdentifiers();
      while (portIdentifiers.hasMoreElements())
      {
        portIdentifier = (CommPortIdentifier)portIdentifiers.nextElement();
        System.out.println("port : name " + portIdentifier.getName() + " owner " + portIdentifier.getCurrentOwner() + " portType " + portIdentifier.getPortType() + " owned " + portIdentifier.isCurrentlyOwned());
        if (portIdentifier.getName().equalsIgnoreCase(portName))
        {
          AppLogger.verbose(this, "Found port: " + portName);
          portFound = true;
          break;
        }
      }
      // Without a match in the list, the port is looked up by name. If that also fails, the user
      // is told, running is cleared so the worker loop ends, and false is returned.
      if (!portFound) {
        try
        {
          portIdentifier = CommPortIdentifier.getPortIdentifier(portName);
        }
        catch (NoSuchPortException e)
        {
          AppLogger.logException(this, e);
          EcrHelper.showErrorMessage(AppWindow.mainFrame, 
            TAG + ": port incorect : \"" + portName + "\". Corectati si reporniti !!", UiMessages.cannotContinue);
          this.running = false;
          return false;
        }
      }
      Integer flowControl;
      // open waits up to 10000 ms for another owner to release the port before it throws
      // PortInUseException.
      this.rxtxPort = ((SerialPort)portIdentifier.open(TAG, 10000));
      // A null flow-control setting keeps the port's default. The mode read back is logged either
      // way.
      if ((flowControl = portSettings.getFlowControl()) != null) {
        this.rxtxPort.setFlowControlMode(flowControl);
      }
      int flowControlMode = this.rxtxPort.getFlowControlMode();
      AppLogger.verbose(this.uiListener, "FLOW CONTROL TYPE : " + flowControlMode);
      // The arguments are baud rate, 8 data bits, 1 stop bit and no parity, as the comm API's
      // constants define them.
      this.rxtxPort.setSerialPortParams(portSettings.getSpeed(), 8, 1, 0);
      this.rxtxPort.setRTS(portSettings.isRts());
      // Only this RXTX path requests an input buffer size. The PureJavaComm path leaves the
      // default.
      this.rxtxPort.setInputBufferSize(10);
      this.inputStream = this.rxtxPort.getInputStream();
      this.outputStream = this.rxtxPort.getOutputStream();
      String portInfo = "RXTX forceDTR : " + portSettings.isForceDtr() + " : RecvTimeout " + this.rxtxPort.getReceiveTimeout() + " FLOW " + this.rxtxPort.getFlowControlMode() + " baudrate " + this.rxtxPort.getBaudRate() + " databits " + this.rxtxPort.getDataBits() + " parity " + this.rxtxPort.getParity() + " RTS " + this.rxtxPort.isRTS() + " CTS " + this.rxtxPort.isCTS() + " CD " + this.rxtxPort.isCD() + " DSR " + this.rxtxPort.isDSR() + " DTR " + this.rxtxPort.isDTR() + " RI " + this.rxtxPort.isRI() + " QueueInSize : " + this.rxtxPort.getInputBufferSize() + " QueueOutSize : " + this.rxtxPort.getOutputBufferSize();
      System.out.println(portInfo);
      AppLogger.info(this, portInfo);
      return true;
    }
    catch (PortInUseException e)
    {
      // A busy port shows a dialog but leaves running set, so a later isConnected call can try
      // again. Every failure branch closes any port opened so far and ends at return false.
      AppLogger.logException(this, e);
      EcrHelper.showErrorMessage(AppWindow.mainFrame, 
        TAG + ": port ocupat : \"" + portName + "\" .<br> Verificati ce aplicatii folosesc portul, SAU incercati mai tarziu, SAU restart", UiMessages.cannotContinue);
      if (this.rxtxPort != null) {
        this.rxtxPort.close();
      }
    }
    catch (UnsupportedCommOperationException e)
    {
      // Rejected port parameters are only logged, with no dialog shown.
      AppLogger.logException(this, e);
      if (this.rxtxPort != null) {
        this.rxtxPort.close();
      }
    }
    catch (IOException e)
    {
      AppLogger.logException(this, e);
      if (this.rxtxPort != null) {
        this.rxtxPort.close();
      }
    }
    return false;
  }

  private boolean openPureJavaPort(SerialPortSettings portSettings)
  {
    String portName = portSettings.getName();
    // The second name is portName without "/dev/", so "/dev/ttyUSB0" becomes "ttyUSB0". A port
    // listed under either form matches.
    String portName2 = portName.replace("/dev/", "");
    try
    {
      if (this.pureJavaPort != null)
      {
        try
        {
          this.pureJavaPort.close();
        }
        catch (Exception ignored) {}
        try
        {
          Thread.sleep(3000L);
        }
        catch (InterruptedException interrupted) {}
      }
      this.pureJavaPort = null;
      boolean portFound = false;
      purejavacomm.CommPortIdentifier portIdentifier = null;
      Enumeration portIdentifiers = purejavacomm.CommPortIdentifier.getPortIdentifiers();
      while (portIdentifiers.hasMoreElements())
      {
        portIdentifier = (purejavacomm.CommPortIdentifier)portIdentifiers.nextElement();
        System.out.println("port : name " + portIdentifier.getName() + " owner " + portIdentifier.getCurrentOwner() + " portType " + portIdentifier.getPortType() + " owned " + portIdentifier.isCurrentlyOwned());
        String identifierName = portIdentifier.getName();
        if ((identifierName.equalsIgnoreCase(portName)) || (identifierName.equalsIgnoreCase(portName2)))
        {
          AppLogger.verbose(this, "Found port: " + portName);
          portFound = true;
          break;
        }
      }
      if (!portFound) {
        try
        {
          // This fallback lookup uses the stripped name, not the full path.
          portIdentifier = purejavacomm.CommPortIdentifier.getPortIdentifier(portName2);
        }
        catch (purejavacomm.NoSuchPortException e)
        {
          AppLogger.logException(this, e);
          EcrHelper.showErrorMessage(AppWindow.mainFrame, 
            TAG + ": port incorect : \"" + portName + "\". Corectati si reporniti !!", UiMessages.cannotContinue);
          this.running = false; 
          return false;
        }
      }
      Integer flowControl;
      // open waits up to 10000 ms for the port, as in the RXTX path.
      pureJavaPort = (purejavacomm.SerialPort)portIdentifier.open(TAG, 10000);
      if ((flowControl = portSettings.getFlowControl()) != null) {
        this.pureJavaPort.setFlowControlMode(flowControl);
      }
      int flowControlMode = this.pureJavaPort.getFlowControlMode();
      AppLogger.verbose(this.uiListener, "FLOW CONTROL TYPE : " + flowControlMode);
      this.pureJavaPort.setSerialPortParams(portSettings.getSpeed(), 8, 1, 0);
      // A port without modem lines (e.g. a pseudo-terminal) throws a RuntimeException on the
      // modem-line calls; the link works without them, so it is only logged.
      try
      {
        this.pureJavaPort.setRTS(portSettings.isRts());
      }
      catch (RuntimeException e)
      {
        AppLogger.logException(this, e);
      }
      this.inputStream = this.pureJavaPort.getInputStream();
      this.outputStream = this.pureJavaPort.getOutputStream();
      String portInfo = "PUREJAVA : forceDTR : " + portSettings.isForceDtr() + " RecvTimeout " + this.pureJavaPort.getReceiveTimeout() + " FLOW " + this.pureJavaPort.getFlowControlMode() + " baudrate " + this.pureJavaPort.getBaudRate() + " databits " + this.pureJavaPort.getDataBits() + " parity " + this.pureJavaPort.getParity();
      // Reading the line states can fail in the same way. The summary then records that there are
      // no modem lines, and the buffer sizes are still appended.
      try
      {
        portInfo += " RTS " + this.pureJavaPort.isRTS() + " CTS " + this.pureJavaPort.isCTS() + " CD " + this.pureJavaPort.isCD() + " DSR " + this.pureJavaPort.isDSR() + " DTR " + this.pureJavaPort.isDTR() + " RI " + this.pureJavaPort.isRI();
      }
      catch (RuntimeException e)
      {
        portInfo += " (no modem lines)";
      }
      portInfo += " QueueInSize : " + this.pureJavaPort.getInputBufferSize() + " QueueOutSize : " + this.pureJavaPort.getOutputBufferSize();
      System.out.println(portInfo);
      AppLogger.info(this, portInfo);
      return true;
    }
    catch (purejavacomm.PortInUseException e)
    {
      AppLogger.logException(this, e);
      // A busy port is handled as in the RXTX path: dialog, close, and running left set.
      EcrHelper.showErrorMessage(AppWindow.mainFrame, 
        TAG + ": port ocupat : \"" + portName + "\" .<br> Verificati ce aplicatii folosesc portul, SAU incercati mai tarziu, SAU restart", UiMessages.cannotContinue);
      if (this.pureJavaPort != null) {
        this.pureJavaPort.close();
      }
    }
    catch (purejavacomm.UnsupportedCommOperationException e)
    {
      AppLogger.logException(this, e);
      if (this.pureJavaPort != null) {
        this.pureJavaPort.close();
      }
    }
    catch (IOException e)
    {
      AppLogger.logException(this, e);
      if (this.pureJavaPort != null) {
        this.pureJavaPort.close();
      }
    }
    return false;
  }

  @Override
  public final boolean acceptSerialNumber(String serialNumber)
  {
    if (this.serialNumberInterface != null)
    {
      // The detected serial number is passed with null as the second argument.
      this.serialNumberInterface.onDeviceDetected(serialNumber, null);
      return true;
    }
    AppLogger.error(this, "serialNumberInterface IS NULL");
    return false;
  }
}
