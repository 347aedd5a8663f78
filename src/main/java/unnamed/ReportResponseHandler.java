/*
 * Receives the fiscal printer's callbacks for one EcrConnection2 owner and turns them into log
 * lines, driver settings and further queued commands. Tax-rate replies rebuild the driver's rate
 * maps, save them and report them to the UI. The XML report download is a chain: each stage result
 * pushes the next command to the front of owner.pendingCommands. The fields track the current
 * file's size and how many listed files are still expected.
 */
package unnamed;

import java.io.File;
import java.text.ParseException;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Set;
import java.util.Vector;

final class ReportResponseHandler implements PrinterListener {

    /**
     * Set at each HEADER stage and read while DOWNLOAD chunks arrive; the initial nulls mean a
     * DOWNLOAD before any HEADER throws NullPointerException on unboxing.
     */
    private String headerFileName;         //nume fisier Xml ce tb descarcat
    private Integer fileSize;               //dimensiune fisier ce se va descarca

    private Integer bytesReceived;          //cati byti s-au descarcat deja din fileSize

    /**
     * Set to the entry count when a list file finishes and lowered by one for each other finished
     * file.
     */
    private Integer filesRemaining;         //cate fisiere mai sunt de descarcat (daca e 0, s-a terminat de descarcat tot)
    final EcrConnection2 owner;

    ReportResponseHandler(EcrConnection2 owner) {
        this.owner = owner;
        headerFileName = null;
        fileSize = null;
        bytesReceived = null;
        filesRemaining = 0;
    }

    @Override
    public final void onReport(DateTimeResponse dateTimeResponse) {
        try {
            // Date and time are joined with one space before parsing; a ParseException only prints
            // its trace, so checkClock is skipped for that reply.
            Date date = FiscalPrinterDriver.dateFormat.parse(dateTimeResponse.date+" "+dateTimeResponse.time);
            FiscalPrinterDriver2.getInstance().checkClock(date);
        } catch (ParseException e) { e.printStackTrace(); }
    }

    @Override
    public final void printLine(String command) {
        AppLogger.verbose(this, "ECRID " + owner.ecrId + " " + command);
    }

    @Override
    public final void showError(String description) {
        AppLogger.verbose(this, description);
        owner.receiptWriter.logMessage(description);
    }

    @Override
    public final boolean checkStatus(String command) {
        AppLogger.verbose(this, command);
        return owner.receiptWriter.confirmMessage(command);
    }


    @Override
    public final void onResult(TaxRatesResponse2 tr2) { owner.receiptWriter.writeZReport(tr2); }

    @Override
    public final void onDocument(IntResponse documentResponse, String text, boolean isFiscal) {
        // A whole document is passed on with type -1, while onItemLine passes the caller's type.
        EcrConnection2.onBonReceived(owner, text, documentResponse.number, -1, isFiscal);
    }

    @Override
    public final void onItemLine(String text, int number, int type, boolean isFiscal) {
        EcrConnection2.onBonReceived(owner, text, number, type, isFiscal);
    }

    @Override
    public final void onReceipt(DateResponse dateResponse) {
        // Every non-digit is removed before storing, so "AB 12-34" becomes "1234".
        String cif = dateResponse.dayMonth.replaceAll("[^\\d]", "");
        FiscalPrinterDriver2.getInstance().setCif(cif);
    }

    /**
     * returnat de comanda Citire taxe si sume TVA
     */
    @Override
    public final void onCommandSent(DailyStatusResponse telemetry) {
        // Only code '0' updates the driver; any other code shows an error and logs the code,
        // leaving the earlier maps in place.
        if (telemetry.code == '0') {
            FiscalPrinterDriver2 fpd = FiscalPrinterDriver2.getInstance();
            fpd.tvaCodeToRate = telemetry.amounts;
            // A fresh map marks each tax position enabled, except positions whose rate is 100.02,
            // which the message labels DEZACTIVATA.
            fpd.booleanSettings = Collections.synchronizedMap(new LinkedHashMap());
            for (Integer key : (Set<Integer>) fpd.tvaCodeToRate.keySet()) {
                Double rate = (Double) fpd.tvaCodeToRate.get(key);
                if (rate == 100.02) fpd.booleanSettings.put(key, false);
                else fpd.booleanSettings.put(key, true);
            }
            // The code-to-rate map is saved to tva_mapping.bin before the UI is told.
            FileUtil.writeObjectFile(fpd.tvaCodeToRate, "tva_mapping.bin", FiscalPrinterDriver2.class.getName());
            if (fpd.uiListener != null) {
                String msg = "COTE TVA DETECTATE : ";
                Iterator<Integer> iter = ((Set<Integer>) fpd.tvaCodeToRate.keySet()).iterator();
                while (iter.hasNext()) {
                    Integer code = iter.next();
                    Double rate = (Double) fpd.tvaCodeToRate.get(code);
                    msg += "Poz " + code + "=" + rate;
                    if (rate == 100) msg += " (SCUTIT TVA)";
                    if (rate == 100.01) msg += " (NETAXABIL)";
                    if (rate == 100.02) msg += " (DEZACTIVATA)";
                    msg += ", ";
                }
                // Cuts the trailing comma and space, e.g. {1=19.0, 2=100.02} ends with "Poz
                // 1=19.0, Poz 2=100.02 (DEZACTIVATA)"; with no positions it cuts the ": " of the
                // prefix.
                msg = msg.substring(0, msg.length() - 2);
                fpd.uiListener.confirm(msg);
            }
            FiscalPrinterDriver2.getInstance().tvaRateToCode = telemetry.amountIndex;
        } else {
            showError("Eroare la citire cote TVA. Se recomanda repornirea FiscalWire si verificarea echipamentului fiscal !");
            owner.log("Error " + telemetry.code + " at tva reading !");
        }
    }

    @Override
    public final void onNotification(StatusResponse statusResponse) {
        if (owner.currentReceipt != null) {
            // Numbers are copied only while a receipt is in progress and the status text is "0".
            if (statusResponse.text.equals("0")) {
                owner.currentReceipt.setNrBonFiscal(statusResponse.firstValue);
                owner.currentReceipt.setNrZ(statusResponse.countValue);
            }
        }
    }
    
    @Override
    public final void onConnectionReset() {
    	FiscalPrinterDriver2.getInstance();
    }
    
    /**
     * Pentru informatii derulate de la descarcare raport XML
     */
    @Override
    public final void onCommandResult(DownloadStatus status, PrinterCommand command) {
        // Any errCode other than "0" is only logged, so no next command is queued and the download
        // chain stops there.
        if (status.errCode.equals("0")) {
        	final DownloadStage stage = status.stage;
            switch(stage) {
	            case INIT:
	            	FlagOneAltCommand f1a = new FlagOneAltCommand();
	            	f1a.setResultsFolder(command.getResultsFolder());
	            	// Index 0 puts the follow-up ahead of every command already pending.
	            	owner.pendingCommands.add(0, f1a);
	            	break;
	            
	            case HEADER:
	            	owner.log("Received file header : " + status.filename + " size : " + status.filesize);
	            	headerFileName = status.filename;
	            	fileSize = status.filesize;
	            	bytesReceived = 0;

	            	//descarc continutul automat
	                FlagOneCommand f1 = new FlagOneCommand();
	                f1.setResultsFolder(command.getResultsFolder());
	                owner.pendingCommands.add(0, f1);
	                break;
	            
	            
	            case DOWNLOAD:
	            	//continutul ce s-a descarcat
	            	String contents = status.contents;
	            	String resultsFolder = command.getResultsFolder();
	            	
		            String destination = EcrConnection2.buildTargetPath(headerFileName, resultsFolder, owner.attributes, "XMLREPORTS");
		            int newBytesWritten = owner.appendDecodedChunk(destination, contents);
		            
		            // Adds what appendDecodedChunk reports as written; e.g. size 3000 with
		            // 1024-byte chunks: 1024 and 2048 request another chunk, 3072 finishes the
		            // file.
		            bytesReceived += newBytesWritten;
		            
		            //sa mai astepte fisierul ? 
		            if (bytesReceived < fileSize) {
		            	//da, keep going
		                FlagOneCommand f = new FlagOneCommand();
		                f.setResultsFolder(resultsFolder);
		                owner.pendingCommands.add(0, f);
		            } else {
		            	//NONE, finished
		            	owner.log("FINISHED FILE : " + destination);
		            	
		            	//scapa de sufixul de _temp
		            	String toRename = destination + "_temp";
		            	// The temporary path is looked up under destination plus "_temp" in
		            	// owner.attributes and renamed onto the final destination.
		            	String tempFile = (String) owner.attributes.get(toRename);
		            	(new File(tempFile)).renameTo(new File(destination));
		
		            	// Any file whose header name contains "list", in any case, is read as the
		            	// file list.
		            	boolean isListFile = headerFileName.toLowerCase().contains("list");
		            	if (isListFile) {
		            		// Clearing drops earlier temporary-path and rename entries before the
		            		// list's rename map is filled.
		            		owner.attributes.clear();
		            		
		                    Vector cmds = new Vector();
		                    Vector fileEntries = owner.parseXml(destination);
		                    
		                    Iterator iter = fileEntries.iterator();
		                    while (iter.hasNext()) {
		                        FileEntry entry = (FileEntry) iter.next();
		                        ExportByFilenameCommand c = new ExportByFilenameCommand(entry.name);
		                        c.setResultsFolder(resultsFolder);
		                        cmds.add(c);
		                        
		                        //rename as 
		                        String name = EcrConnection2.stripPath(entry.name);
		                        // Only the saveas base name is kept; entries without a usable one
		                        // get no rename mapping.
		                        String saveAs = fileNameOnly(entry.saveAs);
		                        if (saveAs != null) owner.attributes.put(name, saveAs);
		                    }
		                    
		                    // E.g. 3 entries set 3, then each later finished file lowers it to 2,
		                    // 1 and 0.
		                    filesRemaining = fileEntries.size();
		                    
		                    String fileWithPeriod = "ada_raportare.xml";
		                    String goodFileName = "Perioada_raportare.xml";
		                    // Put after the loop, so this fixed mapping replaces any listed entry
		                    // with the same key.
		                    owner.attributes.put(fileWithPeriod, goodFileName);
		                    
		            		// addAll at index 0 keeps the list's order and places all export
		            		// commands before earlier pending ones.
		            		owner.pendingCommands.addAll(0, cmds);
		            	} else {
		            		filesRemaining--;
		            	}
		            	
		            	owner.log("STILL EXPECTING " + filesRemaining + " FILES");
	            	
		            	// Fires when the count reaches exactly 0, which also happens at once for a
		            	// list with no entries.
		            	if (filesRemaining == 0) {
		            		owner.log("All XML files downloaded in \"" + command.getResultsFolder() + "\"");
		            		if (FiscalPrinterDriver2.getInstance().uiListener != null)
		            			FiscalPrinterDriver2.getInstance().uiListener.confirm("Raport XML Finalizat . Fisierele au fost salvate in \"" + command.getResultsFolder() + "\"");
		            	}
			            	
		                //copiere in folderul extern (samba / ftp) ?
		            	if (LicenseManager.getInstance().hasFeature(FeatureFlag.xmlReportsSambaFtp)) {
		            		// Every finished file, the list included, goes to the owner's executor
		            		// for copying, so the copy does not run inside this callback.
		            		owner.executor.submit(new ReportUploadTask(this, destination, resultsFolder));
		            	}
		            }
	            	break;
            }
        } else {
            AppLogger.verbose(this, "Err XmlReportResponse : tostring : " + status.toString());
        }
    }

    /**
     * Numele fisierului fara cale (folosit pentru salvare in folderul de rezultate).
     */
    private static String fileNameOnly(String name) {
        // Keeps the part after the last '/' or '\', e.g. "a/b\c.xml" gives "c.xml"; null, an empty
        // rest, "." and ".." give null.
        if (name == null) return null;
        int cut = Math.max(name.lastIndexOf('/'), name.lastIndexOf('\\'));
        String base = name.substring(cut + 1);
        if (base.isEmpty() || base.equals(".") || base.equals("..")) return null;
        return base;
    }

}
