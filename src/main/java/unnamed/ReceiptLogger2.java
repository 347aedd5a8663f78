/*
 * Records the outcome of one receipt in .nrb files and can wake a thread waiting on the shared
 * lock. The line written holds the Z number, the receipt number (or a notice when the license
 * lacks that feature), the unique id and a millisecond timestamp. It goes to outputDir under a
 * name built from fileNamePattern, and/or beside the receipt file given to the constructor.
 */
package unnamed;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

// .nrb files
public final class ReceiptLogger2
{
    public SimpleDateFormat dateFormat;    
    public SimpleDateFormat timeFormat;
    public boolean pathOutputEnabled;
    public File outputDir;
    public boolean nameOutputEnabled;    
    /**
     * Supports the placeholders %%file%%, %%date%% and %%time%%.
     */
    private String fileNamePattern;    
    /**
     * Names the receipt for the name-based output. The method's own receiptFileName parameter
     * feeds UNIQUE_ID and %%file%% instead.
     */
    private String receiptFileName;
    private Object lock;
  
    public final void writeReceiptLog(int fiscalReceiptNumber,int zReport,String receiptFileName,boolean receiptPrinted)
    {
      // Negative numbers skip all writing, but the notify below can still run.
      if (fiscalReceiptNumber >= 0 && zReport >= 0)
      {
        String bonNr = null;
        if (LicenseManager.getInstance().hasFeature(FeatureFlag.raportareNrBonFiscalEnabled) == true)
          bonNr = String.valueOf(fiscalReceiptNumber);
        else
          bonNr = "Nu aveti acces la aceasta functie. Achizitionati un pachet superior";       
          
        // For example, Z=12 and receipt 345 give "OK;Z=12|NR=345|UNIQUE_ID=bon1.xml".
        final String testFileOk = "OK;Z=" + zReport + "|NR=" + bonNr + "|UNIQUE_ID=" +
            receiptFileName;
        final String timeInfo = "|" + DateFormats2.fileTimestampMillisFormat.format(new Date());
        final String fileContent = testFileOk + timeInfo;
        if (pathOutputEnabled==true)
        {
          try
          {
            final String cleanName = fileNamePattern.replace("%%file%%", FileUtil.splitExtension(receiptFileName)[0]);
            final String result = cleanName.replace("%%date%%", dateFormat.format(new Date()));
            final String result2 = result.replace("%%time%%", timeFormat.format(new Date()));
            // The pattern's last extension is replaced. With "%%file%%.txt" and "bon1.xml", this
            // gives "bon1.txt", then "bon1.nrb".
            final int dotIndex = result2.lastIndexOf(".");
            final String name1 = dotIndex >= 0 ? result2.substring(0, dotIndex) : result2;
            final String fileName = name1 + ".nrb";             
            FileUtil.writeFile(outputDir.getAbsolutePath() + File.separator + fileName, fileContent);
          }catch (IOException e)
          {
            AppLogger.logException(FiscalPrinterDriver2.class.getName(), e);
          }
        }
        if (nameOutputEnabled==true)
        {
          // The field must contain a dot. Otherwise substring(0, -1) throws, and that exception is
          // not an IOException.
          final String nrbFile = this.receiptFileName.substring(0, this.receiptFileName.lastIndexOf(".")) +
              ".nrb";
          try
          {
            FileUtil.writeFile(nrbFile, fileContent);
          } catch (IOException e)
          {
            AppLogger.logException(this, e);            
          }
        }

      }
      if (receiptPrinted == true && nameOutputEnabled==true)
      {
        // notify must hold the lock's monitor. It wakes at most one waiter, and only for printed
        // receipts with name output on.
        synchronized (lock)
        {
          lock.notify();
        }
      }
    }

  
  public ReceiptLogger2(SimpleDateFormat dateFormat,SimpleDateFormat timeFormat,boolean pathOutputEnabled,File outputDirectory,
      boolean nameOutputEnabled,String fileNamePattern,String receiptFileName,Object lock)
  {
    super();
    this.dateFormat = dateFormat;       
    this.timeFormat = timeFormat;
    this.pathOutputEnabled = pathOutputEnabled;
    this.outputDir = outputDirectory;
    this.nameOutputEnabled = nameOutputEnabled;
    this.fileNamePattern = fileNamePattern;    
    this.receiptFileName = receiptFileName;
    this.lock = lock;
  }
  
}
