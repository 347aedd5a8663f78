/*
 * Copies one finished report file, under its base name, into the external folder made from the
 * configured root plus the results folder and "/", and returns null.
 */
package unnamed;

import java.util.concurrent.Callable;

/**
 * Copiaza report xml in folderul extern de rapoarte (Samba sau Ftp)
 *
 */
final class ReportUploadTask implements Callable<Object> {
	
	private String sourcePath;
	private String resultsFolder;
	private ReportResponseHandler owner;
	
	ReportUploadTask(ReportResponseHandler owner, String sourcePath, String resultsFolder) {
		this.owner = owner;
		this.sourcePath = sourcePath;
		this.resultsFolder = resultsFolder;
	}
	
	@Override
	public final Object call() {
		
		String fileName = EcrConnection2.stripPath(sourcePath);
        
        String xml_ext_folder_root = owner.owner.config.getReportXmlExternalFolderRoot();
        // The root and the results folder are joined with no separator between them, so the root
        // must end with its own.
        FileUtil.copyToDestination(sourcePath, xml_ext_folder_root + resultsFolder + "/", fileName);
        
        return null;
	}
}
