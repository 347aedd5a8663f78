/*
 * Background worker that turns queued receipt texts into files: each job is written into the
 * output directory, an optional command is run there, and after a fixed pause the answer and error
 * files are read back. The job, answer and error are appended to bf.log, and an error dialog
 * appears when neither file contains expectedText. enqueue may be called from any thread; run
 * takes jobs in arrival order, polling every 100 ms.
 */
package unnamed;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Date;
import java.util.Vector;

public final class ReceiptFilePrinter extends Thread {
   private String command;
   private String fileName;
   private String answerFileName;
   private String errorFileName;
   private File outputDir;
   /**
    * A Vector, so enqueue and the removal in run are each synchronized.
    */
   private Vector jobs = new Vector();
   private FileWriter logWriter;
   private boolean appendNumber;
   /**
    * In memory only: starts at 1 for each instance and advances after a job's log entry is
    * written.
    */
   private int receiptNumber = 1;
   private String expectedText;
   private String fileTemplate;

   public ReceiptFilePrinter(String directory, String command, String fileName, String answerFileName, String errorFileName, boolean appendNumber, String expectedText, String fileTemplate) {
      this.outputDir = new File(directory);
      this.command = command;
      this.fileName = fileName;
      this.answerFileName = answerFileName;
      this.errorFileName = errorFileName;
      this.appendNumber = appendNumber;
      this.expectedText = expectedText;
      this.fileTemplate = fileTemplate;

      try {
         File dir;
         if(!(dir = new File(directory)).exists()) {
            dir.mkdirs();
         }

         // Appends to bf.log across runs; if opening fails, logWriter stays null and each job then
         // ends in run's outer catch.
         this.logWriter = new FileWriter(directory + File.separator + "bf.log", true);
      } catch (IOException e) {
         AppLogger.logException(this, e);
      }

   }

   public final void enqueue(String text) {
      this.jobs.add(new ReceiptText(text));
   }


   public final void run() {
      while(true) {
         try {
            try {
               // Interruptions are ignored, so interrupt() does not stop the loop, which has no
               // exit condition.
               this.sleep(100L);
            } catch (InterruptedException e) {
               ;
            }

            if(this.jobs.size() == 0) {
               continue;
            }

            ReceiptText job = (ReceiptText)this.jobs.remove(0);
            File dir;
            // Rechecked per job: a plain file in its place is deleted and a missing directory is
            // created; on failure the user sees an error, yet the write below is still attempted.
            if((dir = new File(this.outputDir.getPath())).exists()) {
               if(!dir.isDirectory() && !dir.delete()) {
                  EcrHelper.showErrorMessage(AppWindow.mainFrame, (new StringBuilder("Stergeti fisierul ")).append(dir.getAbsolutePath()).append(" si apoi incercati din nou").toString(), "Nu pot tipari bonul fiscal");
               }
            } else if(!dir.mkdirs()) {
               EcrHelper.showErrorMessage(AppWindow.mainFrame, (new StringBuilder("Nu am reusit crearea directorului ")).append(dir.getAbsolutePath()).append(". Verificati permisiile si apoi incercati din nou").toString(), "Nu pot tipari bonul fiscal");
            }

            String name = this.fileName;
            // With fileTemplate, %%nrbon%% is replaced by the number padded to 5 with '0' by
            // StringHelper.pad; without it the number is prefixed, so job 7 with fileName bon.txt
            // writes 7bon.txt.
            if(this.appendNumber) {
               if(this.fileTemplate != null) {
                  String number = StringHelper.pad(5, (new StringBuilder()).append(this.receiptNumber).toString(), Character.valueOf('0'), true);
                  name = this.fileTemplate.replaceAll("%%nrbon%%", number);
               } else {
                  name = this.receiptNumber + this.fileName;
               }
            }

            File outputFile = new File(dir.getAbsolutePath() + File.separator + name);
            FileWriter writer;
            (writer = new FileWriter(outputFile)).write(job.getText());
            writer.close();

            if(Validator.isNotBlank(this.command)) {
               AppLogger.debug(this, (new StringBuilder("Execut \"")).append(this.command).append("\" din directorul \"").append(this.outputDir.getAbsolutePath()).append("\"").toString());

               try {
                  // Runs with outputDir as working directory; Runtime.exec splits the command
                  // string on whitespace. If waitFor is interrupted, exitCode stays 0.
                  Process process = Runtime.getRuntime().exec(this.command, (String[])null, this.outputDir);
                  int exitCode = 0;

                  try {
                     exitCode = process.waitFor();
                  } catch (InterruptedException e) {
                     AppLogger.logException(this, e);
                  } catch (Throwable e) {
                     AppLogger.logThrowable(this, e);
                  }

                  String status = (new StringBuilder("Return status : ")).append(exitCode).toString();
                  if(exitCode == 0) {
                     status = status + " completed";
                  } else {
                     status = status + " Failed. See " + this.errorFileName + " for details.";
                  }
               } catch (IOException e) {
                  AppLogger.logException(this, e);
               }
            }

            // Fixed 4 s pause gives the command time to write its answer; no other job is handled
            // meanwhile.
            this.sleep(4000L);
            String answer = "";

            // An IOException leaves the text empty rather than ending the job.
            try {
               answer = FileUtil.readFile(dir.getAbsolutePath() + File.separator + this.answerFileName);
            } catch (IOException e) {
               ;
            }

            String error = "";

            try {
               error = FileUtil.readFile(dir.getAbsolutePath() + File.separator + this.errorFileName);
            } catch (IOException e) {
               ;
            }

            // Entry layout: ** timestamp, .. receipt text, -- answer, == error.
            this.logWriter.write((new StringBuilder("** ")).append(DateFormats2.fileTimestampFormat.format(new Date())).append("\n").toString());
            this.logWriter.write((new StringBuilder("..\n")).append(job.getText()).append("\n").toString());
            this.logWriter.write((new StringBuilder("--\n")).append(answer).append("\n").toString());
            this.logWriter.write((new StringBuilder("==\n")).append(error).append("\n").toString());
            this.logWriter.flush();
            AppLogger.debug(this, (new StringBuilder("Printed : ")).append(job.getText()).toString());
            AppLogger.debug(this, (new StringBuilder("Answer : ")).append(answer).toString());
            AppLogger.debug(this, (new StringBuilder("Err : ")).append(error).toString());
            ++this.receiptNumber;
            // A null expectedText disables this check; otherwise finding it in either file counts
            // as success.
            if(this.expectedText != null && !answer.contains(this.expectedText) && !error.contains(this.expectedText)) {
               EcrHelper.showErrorMessage(AppWindow.mainFrame, (new StringBuilder("Answer : ")).append(answer).append("\nErr: ").append(error).toString(), "Nu pot tipari bonul fiscal");
            }
         } catch (Throwable e) {
            Throwable failure = e;
            e.printStackTrace();
            AppLogger.logThrowable(this, failure);
         }
      }
   }
}
