/*
 * Accepts a name only when the whole name matches the pattern. Each accepted name is also appended
 * to the given vector, so a directory listing collects the matches as it filters.
 */
package unnamed;

import java.io.File;
import java.io.FilenameFilter;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class PatternFileFilter implements FilenameFilter {

	private Pattern pattern;
	
	private Vector matches;
	
	public PatternFileFilter( Pattern pattern , Vector matches ) {
		this.pattern = pattern;
		this.matches = matches;
	}

	@Override
	public final boolean accept(File dir, String name) {
		Matcher matcher = this.pattern.matcher(name);
		if ( matcher.matches() ) {
			this.matches.add(name);
			return true;
		}
		return false;
	}

}
