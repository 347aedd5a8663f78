/*
 * Opens a TCP/IP link to the fiscal device through the DUDE COM engine, taking host and port from
 * the configured port name. connectRxtx splits that name and creates the engine via ClassFactory.
 * It then sets the host and port and opens the connection. On success it registers a
 * ShutdownThread that calls sendProbe when the JVM exits. On failure it shows a blocking message
 * chosen by the result code, and it reports success only when the open call returned 0.
 */
package unnamed;

import com4j.ComException;

import java.util.Vector;

import ro.prinezo.fiscalwire.dude.ClassFactory;

public final class DudeConnector extends DudeProtocolThread {	


  public DudeConnector(final SerialPortSettings portSettings, final ReceiptWriter receiptWriter, final int connectMode) {
    super(portSettings, receiptWriter, connectMode);
  }

  @Override
  protected final boolean connectRxtx(final SerialPortSettings portSettings) {
    boolean rv = false;
    String ip = null;
    int port = 0;
    // The name must split on '=' into at least three parts, with a non-blank host second and an
    // integer port third. For example, "x=host=8000" gives host "host" and port 8000; anything
    // else is logged as fatal and returns false.
    Vector pres = StringHelper.split(config.getName(), '=');
    if (pres.size() >= 3 && Validator.isNotBlank((String)pres.elementAt(1)) && (Validator.isInteger((String)pres.elementAt(2)))) {
      ip = (String)pres.elementAt(1);
      port = Integer.parseInt((String)pres.elementAt(2));
      int res;
      
      // Clearing first means a ComException during creation leaves null and leads to the
      // engine-installation message.
      dudeEngine = null;
      try {
        dudeEngine = ClassFactory.createCFD_DUDE();
      } catch (ComException e) {
        AppLogger.logException(this, e);
      }
      
      if (dudeEngine != null) {
        // The port is narrowed to short, so values above 32767 wrap to negative numbers.
        dudeEngine.set_TCPIP(ip, (short)port);
        if ((ResultCode.getByResultCode(res = dudeEngine.open_Connection()) == 
        	ResultCode._0) ) {
          log("DUDE CONNECT OK on IP "+ip+" port "+port);    
          
          // A shutdown hook is added on each successful call, so reconnecting registers another
          // probe at exit.
          if (res == 0) {				
            Runtime.getRuntime().addShutdownHook(new ShutdownThread(this));
          }
        } else {
          // Codes unknown to ResultCode are mapped below to the default branch, which describes
          // them through DudeErrorCode.
          ResultCode resultCode = ResultCode.getByResultCode(res);
          if (resultCode != null)
            log("DudeError : "+resultCode.name()+"="+resultCode.en);
          // A code ResultCode does not know (null) takes the default branch (DudeErrorCode).
          switch (resultCode != null ? resultCode : ResultCode._1) {
          // Codes 6 and 33022 both mean the device was not found at that host and port, and they
          // show the same checklist.
          case _6: {
            EcrHelper.showMessageFrame(AppWindow.mainFrame,
            		appName+": Nu am detectat echipamentul pe \""+ip+" port "+port+" !!"
            	+"\n1) Verificati ca pe ecran scrie CONEXIUNE PC (OFF 6)"
            	+"\n2) Verificati ca echipamentul raspunde la \"ping "+ip+"\" respectiv la \"telnet "+ip+" "+port+"\""
            	+"3) Verificati setarile din FiscalWire \nCorectati si APOI apasati OK !!", UiMessages.cannotContinue);
            break;
          }
          case _33022: {
              EcrHelper.showMessageFrame(AppWindow.mainFrame,
              		appName+": Nu am detectat echipamentul pe \""+ip+" port "+port+" !!"
              	+"\n1) Verificati ca pe ecran scrie CONEXIUNE PC (OFF 6)"
              	+"\n2) Verificati ca echipamentul raspunde la \"ping "+ip+"\" respectiv la \"telnet "+ip+" "+port+"\""
              	+"3) Verificati setarile din FiscalWire \nCorectati si APOI apasati OK !!", UiMessages.cannotContinue);
              break;
            }
          // Code 5 means the device is busy; a probe is sent after the user closes the message.
          case _5: {
            EcrHelper.showMessageFrame(AppWindow.mainFrame, appName+": Echipament ocupat : \""+ip+" port "+port+"\"\n Verificati ce aplicatii folosesc echipamentul sau daca FiscalWire e pornit de mai multe ori. \nInchideti manual DUDE din zona de iconite de langa Ceas/Data - iconita GRI (Device Dependent...) - click dr/exit\nAPOI Incercati mai tarziu SAU Restart !!", UiMessages.cannotContinue);
            this.sendProbe();
            break;
          }
          default: {
            String error;
            // Repeats the lookup because the switch may have substituted a code. Unknown numbers
            // are described through DudeErrorCode using their decimal string.
            if ((resultCode = ResultCode.getByResultCode(res)) != null) {
              error = "DudeError : "+resultCode.name()+"="+resultCode.en;
            } else {
              DudeErrorCode errorCode = DudeErrorCode.getByCode(String.valueOf(res));
              error = "ErrorMessage : "+errorCode.name()+"="+errorCode.getRoText();
            }
            EcrHelper.showMessageFrame(AppWindow.mainFrame, appName+": "+error, UiMessages.cannotContinue);
          } 
          }
      }
      } else {
        // Engine creation failed, so this returns false without trying to connect.
        EcrHelper.showMessageFrame(AppWindow.mainFrame, 
          appName+": Eroare Initializare Engine DUDE\n" +
          "Cel mai probabil DUDE nu este instalat corespunzator\n" +
          "Verificati instalarea corecta a acestuia si apoi apasati OK sau Restart FiscalWire !!", UiMessages.cannotContinue);
        return false;
      }
      // Only an open result of 0 counts as connected; every error branch above falls through to
      // false.
      if (res == 0) {
        rv = true;
      }
    } else {
      AppLogger.severe(this, "Configurare incorecta port ("+config.getName()+") . Eroare fatala!!");
    }
    
    return rv;
  }
}
