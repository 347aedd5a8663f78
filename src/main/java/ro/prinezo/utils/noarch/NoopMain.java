package ro.prinezo.utils.noarch;

import java.util.Date;

import unnamed.AppLogger;
import unnamed.StringHelper;

/**
 * Entry point that only logs its start time, each argument with its index, and its exit time, then
 * leaves through StringHelper.exit.
 */
public class NoopMain {
	public static final void main(String[] args) {
		AppLogger.getLogger("noop.log");
		AppLogger.verbose(NoopMain.class.getName(), "Starting at "+new Date().toString()+" with params ("+args.length+"): ");
		for (int i=0; i<args.length; i++) {
			AppLogger.verbose(NoopMain.class.getName(), i+" = \""+args[i]+"\" , ");
		}
		AppLogger.verbose(NoopMain.class.getName(), "Exiting at "+new Date().toString());
		StringHelper.exit();
	}
}
