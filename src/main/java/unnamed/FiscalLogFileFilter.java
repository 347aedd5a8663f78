/*
 * Accepts names that, once lowercased, start with the fixed log prefix and end in .log. The
 * directory argument is not consulted.
 */
package unnamed;

import java.io.File;
import java.io.FilenameFilter;

public final class FiscalLogFileFilter implements FilenameFilter {

	@Override
	public final boolean accept(File dir, String name) {
		String low = name.toLowerCase();
		if ( low.startsWith("fiscalwire") && low.endsWith(".log") ) {
			return true;
		}
		return false;
	}

}
