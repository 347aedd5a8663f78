/*
 * Handles a closed receipt. handleReceipt builds the response text, optionally writes it to a file
 * and a copy, then logs each ERROR and WARNING to the GUI. If any ERROR appears, it announces the
 * cancelled receipt and brings the window forward. The constructor supplies all of the file
 * settings and the GUI that handleReceipt relies on. The static helpers fetch a URL's body or post
 * a form and return the first response line, and each returns null on I/O failure.
 */
package unnamed;

import java.awt.Frame;
import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.Vector;

import ro.ixsanix.ecr.EcrMainGui;

/**
 * Trateaza rezultatul inchiderii unui bon: salveaza raspunsul si afiseaza erorile.
 */
public final class ReceiptCallback
{
  boolean saveToFile;
  Properties properties;
  String outputDir;
  File outputDirFile;
  String fileNamePattern;
  SimpleDateFormat dateFormat;
  SimpleDateFormat timeFormat;

  boolean saveCopy;
  String copyPath;
  
  private EcrMainGui gui;
  
  /**
   * linesErrors maps a line number to its list of severity-to-code maps, and errors holds the
   * receipt-wide ones. Both must be non-null, because both are iterated after the file writes.
   */
  public final void handleReceipt(Map<Integer, Vector<Map<ErrorSeverity, ReceiptErrorCode>>> linesErrors, String hostMessage, String invoiceMessage, String receiptNumber, Vector<Map<ErrorSeverity, ReceiptErrorCode>> errors, String cashRegisterOutput)
  {
    String completeReceipt = ReceiptLineParser.buildResponse(linesErrors, hostMessage, invoiceMessage, errors);
    
    System.out.println(completeReceipt);
    
    
    try
    {
      if (saveToFile)
      {
        String fileName = "";
        
        // Boolean.parseBoolean returns false for a missing property, so the pattern-based name is
        // the default.
        if (Boolean.parseBoolean(properties.getProperty(ConfigKey.answerInTheSameFile.toString())) == true)
          fileName = outputDir + File.separator + receiptNumber + "." + cashRegisterOutput;
        else      
        {
          // For example, pattern "%%file%%.%%ext%%" with receiptNumber "42" and cashRegisterOutput
          // "out" gives the directory's absolute path, a separator and "42.out". The date and time
          // come from two separate new Date() calls, so near midnight they can belong to different
          // instants.
          fileName = outputDirFile.getAbsolutePath() + File.separator
                     + fileNamePattern.replace("%%file%%",receiptNumber)
                                      .replace("%%date%%", dateFormat.format(new Date()))
                                      .replace("%%time%%", timeFormat.format(new Date()))
                                      .replace("%%ext%%", cashRegisterOutput);
        }
        
        FileUtil.writeFile(fileName, completeReceipt);
      }
      
      if (saveCopy)
      {
        FileUtil.writeFile(copyPath, completeReceipt);
      }
    }
    catch (IOException e)
    {
      AppLogger.logException(this, e);
    }
    
    boolean errorOccured = false;
    
    for (Integer lineNumber : linesErrors.keySet())
    {
      Vector<Map<ErrorSeverity, ReceiptErrorCode>> lineErrors = linesErrors.get(lineNumber);
      if (lineErrors.size() > 0)
      {
        Iterator iterator2 = lineErrors.iterator();
        while (iterator2.hasNext())
        {
          Map<ErrorSeverity, ReceiptErrorCode> errorAndSerevirity = (Map<ErrorSeverity, ReceiptErrorCode>) iterator2.next();
          Iterator iterator3 = errorAndSerevirity.keySet().iterator();
          while (iterator3.hasNext())
          {
            ErrorSeverity errorLevel = (ErrorSeverity) iterator3.next();
            // Severities other than ERROR and WARNING are skipped. The break ends only the switch,
            // so every remaining error is still logged.
            switch (errorLevel)
            {
              case ERROR:
              {
                gui.appendLog(lineNumber + ": " + errorAndSerevirity.get(errorLevel).toString(), Severity.ERROR);
                errorOccured = true;
                break;
              }
              case WARNING:
                gui.appendLog(lineNumber + ": " + errorAndSerevirity.get(errorLevel).toString(), Severity.WARNING);
            }
          }
        }
      }
    }
      
    // Receipt-wide errors are handled the same way but logged without a line-number prefix.
    Iterator iterator3 = errors.iterator();
    while (iterator3.hasNext())
    {
      Map<ErrorSeverity, ReceiptErrorCode> errorAndSerevirity = (Map<ErrorSeverity, ReceiptErrorCode>) iterator3.next();
      for (ErrorSeverity errorLevel : errorAndSerevirity.keySet())
        switch (errorLevel)
        {
        case ERROR:
        {
          gui.appendLog(errorAndSerevirity.get(errorLevel).toString(), Severity.ERROR);
          errorOccured = true;
          break;
        }
        case WARNING:
          gui.appendLog(errorAndSerevirity.get(errorLevel).toString(), Severity.WARNING);
        }
    }      
    
    // The GUI is restored from minimized and raised before the modal message, so the log is
    // visible behind it.
    if (errorOccured)
    {
      gui.appendLog("BON ANULAT: " + receiptNumber + " (" + DateFormats2.fileTimestampFormat.format(new Date()) + ")", Severity.ERROR);      
      gui.appendLog("------ Contactati suportul tehnic AL PROGRAMULUI DE GESTIUNE-VANZARE ------- ", Severity.ERROR);
      gui.appendLog(".", Severity.ERROR);

      gui.setVisible(true);
      gui.setExtendedState(Frame.NORMAL);
      gui.toFront();

      EcrHelper.showMessageFrame(AppWindow.mainFrame, "Bon anulat. Detalii in fereastra de mesaje. ", UiMessages.cannotContinue);

    }
  }
 

  public ReceiptCallback(boolean saveToFile, Properties configProperties, String outputDir, File outputDirFile, String fileNamePattern, SimpleDateFormat dateFormat, SimpleDateFormat timeFormat, boolean saveAdditionalCopy, String additionalCopyFileName, EcrMainGui parent)
  {

    this.saveToFile = saveToFile;
    this.properties = configProperties;
    this.outputDir = outputDir;
    this.outputDirFile = outputDirFile;
    this.fileNamePattern = fileNamePattern;
    this.dateFormat = dateFormat;
    this.timeFormat = timeFormat;
        
    this.saveCopy = saveAdditionalCopy;
    this.copyPath = additionalCopyFileName;
    
    this.gui = parent;
  }

  /**
   * Reads the stream in chunks of up to 65535 bytes until read returns -1 or 0. Each chunk is
   * decoded with the platform default charset and appended. A malformed URL or an I/O error
   * returns null.
   */
  public static String fetchUrl(String address)
  {
    StringBuffer ret = new StringBuffer();
    try
    {
      URL url = new URL(address);
      InputStream iis = url.openStream();
      BufferedInputStream bis = new BufferedInputStream(iis);
      byte[] readBuff = new byte[65535];
      int dataLeft = 0;
      boolean eof = false;

      while (eof == false)
      {
        dataLeft = bis.read(readBuff);
        if (dataLeft > 0)
        {
          ret.append(new String(readBuff, 0, dataLeft));
        }
        else
          eof = true;
      }
      return ret.toString();
    }
    catch (MalformedURLException ex)
    {
      ex.printStackTrace();
      return null;
    }
    catch (IOException ex)
    {
      ex.printStackTrace();
      return null;
    }

  }
  
  /**
   * The address is split at its first '?': "x?a=1" posts body "a=1" to "x". Without a '?', indexOf
   * gives -1 and substring throws before any connection is made.
   */
  public static String postForm(String address)
  {
    int i = address.indexOf("?");
    String url = address.substring(0, i);
    String content = address.substring(i+1);
    
    try
    {
      URL u = new URL(url);
      URLConnection connection = u.openConnection();
      // Both timeouts are 20000 ms. A stalled connect or read raises an IOException, which makes
      // the method return null.
      connection.setReadTimeout(20000); // 20 sec max
      connection.setConnectTimeout(20000);
      int readTimeout = connection.getReadTimeout();
      int connectionTimeout = connection.getConnectTimeout();

      connection.setDoOutput(true);
      OutputStreamWriter wr = new OutputStreamWriter(connection.getOutputStream());
      wr.write(content);
      wr.flush();

      BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));

      // Only the first response line is returned, or null when the response body is empty.
      String line = reader.readLine();

      wr.close();
      reader.close();
      
      return line;
    }
    catch (IOException ex)
    {
      AppLogger.verbose("HttpUtils", "Exception for address : " + url);
      return null;
    }
  }  

  
  /**
   * Called by EcrHelper before each dialog; the dialogs need nothing prepared.
   */
  public static void ensureReady()
  {
  }

  public static synchronized ReceiptCallback getInstance()
  {
    return null;
  }

}
