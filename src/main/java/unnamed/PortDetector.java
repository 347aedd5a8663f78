/*
 * Finds a cash register by probing candidate serial settings one at a time. detect holds one
 * static lock for the whole scan, so concurrent callers queue instead of probing ports together.
 * It returns the first connection that CashRegisterHelper.connectCashRegister yields, or null when
 * every candidate fails.
 */
package unnamed;

import java.util.Vector;

public class PortDetector {
	private final static Object lock = new Object();
	public static PortConnection detect(int ecrId, Vector<String> supported, boolean tryAll, EcrConfig libType) {
		synchronized (lock) {
			// Candidates depend on the id, supported filters, tryAll and library type; each
			// element must be a SerialPortSettings or the cast below throws.
			Vector params = CashRegisterHelper.detectCashRegisters(ecrId, supported, tryAll, libType);
			System.out.println("port params : "+params+" id : "+ecrId+" filters : "+supported);
			for (int i = 0; i < params.size(); i++) {
				SerialPortSettings settings = (SerialPortSettings)params.get(i);
				String msg = "trying to detect on: "+settings;
				AppLogger.warning(PortDetector.class.getName(),msg);
				PortConnection result;
				if ((result = CashRegisterHelper.connectCashRegister(settings, ecrId)) != null) {
					return result;
				}
			}
			// Also reached when the candidate list is empty.
			return null;
		}
	}
}
