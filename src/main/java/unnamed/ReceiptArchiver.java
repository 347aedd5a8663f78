/*
 * Runs forever in the background, grouping one register's receipt files by day and turning each
 * finished day into a zip archive. After a start delay of 300000 ms, each pass takes the sorted
 * list from listReceipts, archives the completed day groups, and then sleeps 7200000 ms.
 */
package unnamed;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

final class ReceiptArchiver extends Thread
{

    private int ecrId;

    ReceiptArchiver(int ecrId)
    {
        this.ecrId = ecrId;
    }

    public final void run()
    {
        CashRegisterHelper.sleepMillis(300000);
        ArrayList dayBons = new ArrayList();
        do
        {
            List allBons = CashRegisterHelper.listReceipts(ecrId);
            // Consecutive entries with the same day form a group. A group is flushed only when an
            // entry from another day follows, so the newest day in the list always stays in place.
            if (allBons.size() > 0)
            {
                dayBons.clear();
                dayBons.add(allBons.get(0));
                // receipts are grouped by day; a finished day is moved into its own folder and zipped
                for (int i = 1; i < allBons.size(); i++)
                {
                    LogFile bon = (LogFile)allBons.get(i);
                    if (bon.data.equals(((LogFile)dayBons.get(0)).data))
                    {
                        dayBons.add(bon);
                        continue;
                    }
                    if (dayBons.size() > 0)
                    {
                        String firstZ = ((LogFile)dayBons.get(0)).nrZ;
                        String lastZ = ((LogFile)dayBons.get(dayBons.size() - 1)).nrZ;
                        // A Z of "-1" is shown as "0". For example, a first Z of "12" and a last Z
                        // of "14" name the folder "<day>__12-14", while equal values give
                        // "<day>__12".
                        if (firstZ.equals("-1"))
                            firstZ = "0";
                        if (lastZ.equals("-1"))
                            lastZ = "0";
                        String Z = firstZ.equals(lastZ) ? firstZ : (new StringBuilder()).append(firstZ).append("-").append(lastZ).toString();
                        File files[] = new File[dayBons.size()];
                        for (int j = 0; j < dayBons.size(); j++)
                            files[j] = ((LogFile)dayBons.get(j)).file;

                        String dirDest = (new StringBuilder()).append("bonuri").append(ecrId != 0 ? ((Object) (ecrId)) : "").append(File.separator).append(((LogFile)dayBons.get(0)).data).append("__").append(Z).toString();
                        // listReceipts reads only the top level of the receipts folder, and
                        // LogFileFilter accepts only files, so moved receipts are not listed
                        // again.
                        FileUtil.moveFiles(files, new File(dirDest));
                        String zipDest = (new StringBuilder()).append(dirDest).append(".zip").toString();
                        try
                        {
                            EcrHelper.zipDirectory(dirDest, zipDest);
                            // The day folder is deleted only after the zip was written without an
                            // exception.
                            FileUtil.deleteRecursive(new File(dirDest));
                        }
                        catch (Exception e)
                        {
                            AppLogger.logException(CashRegisterHelper.class.getName(), e);
                            // A partial zip is removed and the folder is kept.
                            FileUtil.deleteRecursive(new File(zipDest));
                        }
                    }
                    dayBons.clear();
                    dayBons.add(bon);
                }

            }
            CashRegisterHelper.sleepMillis(7200000);
        } while (true);
    }
}
