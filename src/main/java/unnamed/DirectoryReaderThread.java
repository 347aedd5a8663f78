/*
 * A polling thread that, about ten times a second and only while a license is loaded, lists the
 * directory through a FileAgeFilter built from the comma-separated extensions and a map of
 * processed paths. It passes each listed file to the driver's moveReceiptFile for printing and
 * moving. Before each listing it drops map entries whose files no longer exist. This class only
 * removes entries from the map. The loop never ends on its own.
 */
package unnamed;

import java.io.File;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Vector;

public final class DirectoryReaderThread extends Thread {
	private FiscalPrinterDriver2 driver;
	private String extensions;
	private File directory;
	private String charset;
	final long createdAt;
	private EcrPrinterBase device;
	private File outputDir;
	public DirectoryReaderThread(FiscalPrinterDriver2 driver, String extensions, File directory, String charset, long createdAt, EcrPrinterBase device,File outputDir) {
		super();
		this.driver = driver;
		this.extensions = extensions;
		this.directory = directory;
		this.charset = charset;
		this.createdAt = createdAt;
		this.device = device;
		this.outputDir = outputDir;
	}
	@Override
	public final void run() {
		// Split once before the loop; the same Vector goes to every filter instance.
		Vector extensionsList = StringHelper.split(extensions, ',');
		// Synchronized and insertion-ordered, and shared with each FileAgeFilter this loop
		// creates.
		Map<String, Long> processedFiles = Collections.synchronizedMap(new LinkedHashMap<String, Long>());
		
		System.out.println("Starting native reader thread from dir : \"" + directory.getAbsolutePath() +"\" with charset : \"" + charset + "\" extensions : " + extensions);
		Vector toDelete;

		
		File[] children;
		while(true) {
			
			
			try {
				// An interrupt only cuts this pause short; the loop goes on.
				Thread.sleep(100);
				
			} catch(InterruptedException ie) {
				
			}
			if(LicenseManager.getInstance().license != null) {
				try {
					// Stale paths are collected first and removed in a second loop, so the key set
					// is not changed while it is being iterated.
					toDelete = new Vector();
					for(String filePath : processedFiles.keySet()) {
						File fpf = new File(filePath);
						if(!fpf.exists()) {
							toDelete.add(filePath);
						}
						
					}
					for(String filePath : (Vector<String>) toDelete) {
						processedFiles.remove(filePath);
					}
					// listFiles returns null if the directory is missing or unreadable; the pass
					// then does nothing.
					if( (children = directory.listFiles(new FileAgeFilter(this, extensionsList, processedFiles) )) != null && children.length > 0) {
						for (int i=0; i<children.length; i++) {
							
								File child = children[i];  
								// Each call is synchronized on the driver, so files are handled
								// one at a time. The boolean it returns is ignored here.
								driver.moveReceiptFile(device, child,charset, outputDir,true);

						}
					}
					
				} catch(Exception e) {
					// A failure ends only the current pass; polling resumes after the next sleep.
					AppLogger.logException(this, e);
				}
			}
				
		}
		
	}
	
	
}
