/*
 * Writes the sale lines to a DBF table at directory/itemsFile, then, if exeFile is set, runs
 * systemPrefix plus exeFile from that directory and waits for it to exit. The table has nine fixed
 * fields, and each record fills only the name, quantity, price, group and VAT slots.
 */
package ro.ixsanix.ecr.carat;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Vector;

import com.linuxense.javadbf.DBFField;
import com.linuxense.javadbf.DBFWriter;

import unnamed.AppLogger;
import unnamed.EcrPrinterBase;
import unnamed.PaymentSummary;
import unnamed.SaleLine;
import unnamed.Validator;

public class Prima extends EcrPrinterBase {

    @Override
    public final void printReceipt(Vector salesLines, double cashGiven, Vector paymentSummary, Vector a4, String customer) {
        try {
            // structure
            DBFField[] structure = new DBFField[9];

            // The field widths and decimals here set how each record value is stored in the file,
            // so the name is padded to 30 to match DENUMIRE.
            structure[0] = new DBFField();
            structure[0].setName("DENUMIRE");
            structure[0].setDataType((byte) 'C');
            structure[0].setFieldLength(30);

            structure[1] = new DBFField();
            structure[1].setName("CANTITATE");
            structure[1].setDataType((byte) 'N');
            structure[1].setFieldLength(7);
            structure[1].setDecimalCount(3);

            structure[2] = new DBFField();
            structure[2].setName("PRET");
            structure[2].setDataType((byte) 'N');
            structure[2].setFieldLength(10);
            structure[2].setDecimalCount(2);

            structure[3] = new DBFField();
            structure[3].setName("VALOARE");
            structure[3].setDataType((byte) 'N');
            structure[3].setFieldLength(12);
            structure[3].setDecimalCount(2);

            structure[4] = new DBFField();
            structure[4].setName("STATUS");
            structure[4].setDataType((byte) 'N');
            structure[4].setFieldLength(1);
            structure[4].setDecimalCount(0);

            structure[5] = new DBFField();
            structure[5].setName("DEP");
            structure[5].setDataType((byte) 'N');
            structure[5].setFieldLength(1);
            structure[5].setDecimalCount(0);

            structure[6] = new DBFField();
            structure[6].setName("GRUP");
            structure[6].setDataType((byte) 'N');
            structure[6].setFieldLength(1);
            structure[6].setDecimalCount(0);

            structure[7] = new DBFField();
            structure[7].setName("BARCODE");
            structure[7].setDataType((byte) 'N');
            structure[7].setFieldLength(13);
            structure[7].setDecimalCount(0);

            structure[8] = new DBFField();
            structure[8].setName("TVA");
            structure[8].setDataType((byte) 'N');
            structure[8].setFieldLength(1);
            structure[8].setDecimalCount(0);

            DBFWriter writer = new DBFWriter();
            // the field definitions may be set only once and may not contain nulls
            writer.setFields(structure);

            for (Object line : salesLines) {
                SaleLine sl = (SaleLine) line;
                double qty = sl.getQuantity(), ppu = sl.getPpuDupaDiscount();

                String product = padName(sl.getProduct());
                product = product.toUpperCase();

                // The VALOARE, STATUS, DEP and BARCODE slots are left null in each record.
                Object o[] = new Object[9];
                o[0] = product;
                o[1] = new Double(qty);
                o[2] = new Double(ppu);
                // Every line gets the same GRUP value: the type of the first payment, or the
                // "CASH" code when there are no payments.
                if (paymentSummary.size() > 0) {
                    o[6] = Double.valueOf(((PaymentSummary) paymentSummary.elementAt(0)).paymentType);
                } else {
                    o[6] = Double.valueOf(paymentTypes.get("CASH"));
                }
                // TVA is always 1, whatever VAT code the sale line carries.
                o[8] = new Double(1);
                //add the line
                writer.addRecord(o);
            }
            //save the data
            File f = new File(directory + File.separator + itemsFile);
            // FileOutputStream overwrites any earlier file at this path.
            FileOutputStream fos = new FileOutputStream(f);
            writer.write(fos);
            fos.close();

            String command = this.systemPrefix + " " + exeFile;
            // When exeFile is blank, the file is only written and no process is started.
            if (Validator.isNotBlank(exeFile)) {
                File context = new File(directory);
                AppLogger.debug(this, "Execut \"" + command + "\" din directorul \"" + directory + "\"");
                //execute the command
                Process p;
                try {
                    p = Runtime.getRuntime().exec(command, null, context);
                    // status stays 0 if the wait is interrupted or throws.
                    int status = 0;
                    try {
                        status = p.waitFor();
                    } catch (InterruptedException interruptedException) {
                        AppLogger.logException(this, interruptedException);
                    } catch (Throwable throwable) {
                        AppLogger.logThrowable(this, throwable);
                    }
                    String retStr = "Return status : " + status;
                    if (status == 0) {
                        retStr += " completed";
                    }
                    else {
                        retStr += " Failed.";
                    }
                } catch (IOException e) {
                    // If exec fails, the error is logged and the method returns, leaving the
                    // written file in place.
                    AppLogger.logException(this, e);
                    return;
                }
            }
        } catch (java.io.IOException e) {
            // A failure while writing the file is logged, and the command is then never run.
            AppLogger.logException(this, e);
        }
    }

    /**
     * Cuts the name to 30 characters or pads it with spaces to 30. For example, a 5-character name
     * gets 25 spaces, and a name of exactly 30 is returned unchanged.
     */
    private static String padName(String p) {
        String product = "";
        if (p.length() > 30) {
            product = p.substring(0, 30);
        } else if (p.length() < 30) {
            product = p;
            for (int i = p.length(); i < 30; i++) {
                product += " ";
            }
        } else {
            product = p;
        }
        return product;
    }
}
