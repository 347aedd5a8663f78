package ro.prinezo.utils.noarch;

import java.util.Date;

import unnamed.Logger;
import unnamed.Utils2;

/**
 * Entry point that only logs its start time, each argument with its index, and its exit time, then
 * leaves through Utils2.exit.
 */
public class NoopMain {
	public static final void main(String[] args) {
		Logger.getLogger("noop.log");
		Logger.verbose(NoopMain.class.getName(), "Starting at "+new Date().toString()+" with params ("+args.length+"): ");
		for (int i=0; i<args.length; i++) {
			Logger.verbose(NoopMain.class.getName(), i+" = \""+args[i]+"\" , ");
		}
		Logger.verbose(NoopMain.class.getName(), "Exiting at "+new Date().toString());
		Utils2.exit();
	}
}
