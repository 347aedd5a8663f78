/*
 * Accepts names ending in "json" in any case, so "a.JSON" and "xjson" both pass.
 */
package unnamed;

import java.io.File;
import java.io.FilenameFilter;

final class JsonFileFilter implements FilenameFilter {
	JsonFileFilter() {
	}

	@Override
	public final boolean accept(File dir, String name) {
		if (name.toLowerCase().endsWith("json")) {
			return true;
		}
		return false;
	}
}
