package unnamed;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.Enumeration;
import java.util.Vector;

import purejavacomm.CommPortIdentifier;
import purejavacomm.PortInUseException;
import purejavacomm.SerialPort;

public final class PortConnector extends EcrSenderThread {

    private String portName;

    /**
     * Se foloseste de un port serial sau tcp, pentru a trimite o secventa de comenzi spre casa. 
     * Va astepta raspuns de la casa cu status, ori de cate ori este necesar.
     */
    public PortConnector(String portName) {
        this.portName = portName;
    }

    /**
     * Deschide portul si trimite spre el bonurile din coada; reincearca la 5 secunde.
     */
    @Override
    public final void run() {
        CommPortIdentifier portId;
        SerialPort serialPort = null;
        Socket socket = null;
        final String inner = "incotex";
        
        if (!Validator.isNotBlank(portName)) {
            EcrHelper.showErrorMessage(AppWindow.mainFrame, inner + ": port nedefinit. Corectati si reporniti !!", UiMessages.errorTitle);
            return;
        }
        
        //porneste thread-ul acesta al masinii fiscale
        while (running) {
            boolean foundPort = false;
            portId = null;
        
                try {
                    // A name starting with "tcp" is read as "tcp=host=port"; any other name is
                    // looked up as a serial port.
                    if (!portName.startsWith("tcp")) {
		                Enumeration portIdentifiers = CommPortIdentifier.getPortIdentifiers();
		                
		                while (portIdentifiers.hasMoreElements()) {
		                    portId = (CommPortIdentifier) portIdentifiers.nextElement();
		                    // Also matches names listed without the "/dev/" prefix.
		                    String engName = portName.replace("/dev/", "");

		                    final String name = portId.getName();
		                    if (name.equalsIgnoreCase(portName) || name.equalsIgnoreCase(engName)) {
		                        foundPort = true;
		                        break;
		                    }
		                }
		                
		                if (!foundPort) {
		                    EcrHelper.showErrorMessage(AppWindow.mainFrame, inner + ": port incorect : \"" + portName + "\". Corectati si reporniti !!", UiMessages.errorTitle);
		                    return;
		                }
		
		                //parametrii portului serial
		                SerialParams params = new SerialParams();
		                params.name = portName;
		                params.speed = 9600;
		                params.resetDataBits();
		                params.resetStopBits();


		                //deschide portul
		                serialPort = (SerialPort) portId.open(inner, 2000);
                        input = serialPort.getInputStream();
                        output = serialPort.getOutputStream();
		
		                //instanteaza obiectul de tip serial port cu aceste atribute.
                        serialPort.setSerialPortParams(params.speed,
                                params.getDataBits(), params.getStopBits(), SerialPort.PARITY_NONE);
                        
                        //pentru un diagnostic
                        new StringBuilder("Setari port serial DUPA setParams : baudRate=")
                        .append(serialPort.getBaudRate()).append(" dataBits=").append(serialPort.getDataBits())
                        .append(" stopBits=").append(serialPort.getStopBits()).append(" parity=")
                        .append(serialPort.getParity());
                        
                    } else {
                    	//configurat ca server tcp/ip ?
                    	Vector fields = StringHelper.split(portName, '=');
                    	// Needs a non-blank host in the second field and an integer port in the
                    	// third, otherwise the application exits.
                    	if (fields.size() < 3 || !Validator.isNotBlank((String) fields.get(1)) || !Validator.isInteger((String) fields.get(2))) {
                    		AppLogger.severe(this, "Configurare incorecta . Eroare fatala!!");
                    		StringHelper.exit();
                    	}
                        final String host = (String) fields.get(1);
                        final int port = Integer.parseInt((String) fields.get(2));
                        socket = new Socket();
                        // Connects with no timeout set, so an unreachable host can block here.
                        socket.connect(new InetSocketAddress(host, port));
                        input = socket.getInputStream();
                        output = socket.getOutputStream();
                    }
                    //intra in bucla pe coada de bonuri
                    processQueue();
                    
	            } catch (PortInUseException inUse) {
	                	EcrHelper.showErrorMessage(AppWindow.mainFrame, inner + ": port ocupat : \"" + portName + "\"", UiMessages.errorTitle);
	            } catch (Exception e){
	                	e.printStackTrace();
	            } catch (Throwable t) { 
	            } finally {
                    // The serial port or TCP socket opened above is closed when the queue loop ends.
                    if (serialPort != null) serialPort.close();
                    if (socket != null) try { socket.close(); } catch (IOException ignored) { }
	            }
            
            //pauza inainte de reconectare
            try {
            	Thread.sleep(5000);
            } catch (InterruptedException e) {
            }
        }
    }
}
