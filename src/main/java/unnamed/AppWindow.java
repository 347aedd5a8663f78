/*
 * Opens a URL in the user's web browser, through java.awt.Desktop when the platform supports it
 * and otherwise by starting an operating-system command chosen from the os.name property. Failures
 * are logged through AppLogger and reported as a false result. The class also exposes public
 * static state: a main frame and two flags.
 */
package unnamed;

import java.awt.Desktop;
import java.awt.GridBagConstraints;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;

import javax.swing.JFrame;

public class AppWindow {

	public static JFrame mainFrame;
	public static boolean initialized = false;
	public static boolean dialogsOn = true;
	private final static GridBagConstraints constraints;
	
	  static {
	        constraints = new GridBagConstraints();
	        constraints.gridx = 0;
	        constraints.gridy = 0;
	        constraints.weightx = 1.0;
	        constraints.weighty = 1.0;
	        constraints.fill = 1;
	        constraints.anchor = 18;
	    }
	
	
	/**
	 * Returns true once a browse request or launch command has been issued without an IOException;
	 * it does not wait for the page to load. Under Desktop, a malformed URL raises
	 * URISyntaxException, which is logged and gives false.
	 */
	public static boolean openBrowser(final String url) {
		if (Desktop.isDesktopSupported()) {
			Desktop desktop = Desktop.getDesktop();
			try {
				desktop.browse(new URI(url));
				return true;
			} catch (IOException|URISyntaxException e) {
				AppLogger.logException(AppWindow.class.getName(), e);
			}
			return false;
		} else {
			Runtime runtime = Runtime.getRuntime();
			try {
				// os.name is lower-cased so the contains checks match in any case, e.g. "Windows
				// 10" becomes "windows 10".
				String os = System.getProperty("os.name").toLowerCase();
				if (os.contains("windows")) {
					runtime.exec("rundll32 url.dll,FileProtocolHandler " + url);
				} else if (os.contains("mac")) {
					runtime.exec("open " + url);
				} else if (os.contains("linux")) {
					String[] browsers = new String[] {
						"firefox",
						"chromium-browser",
						"mozilla",
						"epiphany",
						"konqueror",
						"netscape",
						"opera",
						"links",
						"lynx" };
		 
					// tries each browser in turn until one starts
					StringBuffer cmd = new StringBuffer();
					// Joins the names with " || " so the shell tries the next browser only when
					// the previous one fails, e.g. firefox "$1"  || chromium-browser "$1" ...
					// ending with lynx.
					for (int i = 0; i < browsers.length; i++)
						cmd.append( (i == 0  ? "" : " || " ) + browsers[i] +" \"$1\" ");
					// the URL is passed as a positional parameter so the shell never parses it
					runtime.exec(new String[] { "sh", "-c", cmd.toString(), "sh", url });
				}
				return true;
			} catch (IOException e) {
				AppLogger.logException(AppWindow.class.getName(), e);
				return false;
			}
		}
	}
}
