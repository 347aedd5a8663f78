/*
 * Builds a machine identifier from a disk or volume serial number and checks a licence digest
 * against a salted SHA-1 of it. Each OS has its own order of probes: on Linux the SD card CID,
 * then scsiinfo, then hdparm; on Windows the diskid32.exe output, then the vol command; on Mac
 * system_profiler. A later probe runs only when the earlier one gave a blank result. Most probes
 * run an external command and parse its text output line by line, with runCommand and
 * findRootDevice shared between the Linux readers.
 */
package unnamed;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.security.MessageDigest;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

public class LicenseVerifier {

    private static String computeMachineId() {
        try {
            StringBuilder osId = new StringBuilder();
            // The OS name is lower-cased so the prefix tests below match names such as "Linux" or
            // "Windows 10".
            String osname = System.getProperty("os.name").toLowerCase();
            System.out.println("osname : " + osname);
            String hddId = null;
            if (osname.startsWith("linux")) {
                // incerc intai device-ul sdcard
                File f = new File("/bin/cat");
                String line = null;
                // The SD card CID is read only when /bin/cat is larger than 20000 bytes, and only
                // the first output line is kept because the loop breaks after one pass.
                if (f.length() > 20000) {
                    String output = runCommand("/bin/cat /sys/block/mmcblk0/device/cid");
                    String[] lines = output.split("\n");
                    for (int i = 0; i < lines.length; i++) {
                        line = lines[i];
                        System.out.println("line: " + lines[i]);
                        break;
                    }
                } else {
                    line = null;
                }
                hddId = line;
                System.out.println("sdcard hddId : " + hddId);
                if (!Validator.isNotBlank(hddId)) {
                    hddId = readScsiHddId();
                    System.out.println("scsi hddId : " + hddId);
                    if (!Validator.isNotBlank(hddId)) {
                        hddId = readHdparmHddId();
                        System.out.println("hdparm hddId : " + hddId);
                    }
                }
            } else if (osname.startsWith("windows")) {
                hddId = readDiskIdHddId();
                System.out.println("diskid hddId : " + hddId);
                if (!Validator.isNotBlank(hddId)) {
                    hddId = readWindowsHddId();
                    System.out.println("win hddId : " + hddId);
                }
            } else if (osname.startsWith("mac")) {
                hddId = readMacHddId();
                System.out.println("mac Hdd id : " + hddId);
            }
            // When no probe yields an id, StringBuilder appends the text "null", so the result is
            // not empty even then; only an IOException from the Linux probes makes this method
            // return null.
            osId.append(hddId);
            osId.append(StringHelper.pad(2, "88", new Character('0'), true));
            return osId.toString();
        } catch (IOException e) {
            AppLogger.logException("LicenseVerifier", e);
            return null;
        }
    }

    /**
     * Returns true only when the salted SHA-1 hex string of the machine id equals the given
     * digest, ignoring case. Any failure while probing or hashing, including runtime exceptions
     * from the probes, is caught and gives false.
     */
    public static boolean verify(String digest) {
        try {
            String id = computeMachineId();
            if (id == null || id.length() <= 0) {
                return false;
            }
            MessageDigest sha1 = MessageDigest.getInstance("SHA1");
            String clearValue = id + "LICENSE_SALT_PLACEHOLDER";
            sha1.update(clearValue.getBytes());
            byte[] digestBytes = sha1.digest();
            StringBuffer sb = new StringBuffer(digestBytes.length);
            // Each byte is written with Integer.toHexString and no zero padding, so bytes 0x0a,
            // 0x05 give "a5" rather than "0a05"; an expected digest has to be built the same way
            // to match.
            for (int i = 0; i < digestBytes.length; i++) {
                sb.append(Integer.toHexString(0xff & digestBytes[i]));
            }
            if (sb.toString().equalsIgnoreCase(digest)) {
                return true;
            }
        } catch (Throwable th) {
            th.printStackTrace();
        }
        return false;
    }

    private static String readMacHddId() {
        String hddId = null;
        try {
            InputStream xStream = StringHelper.runCommand(System.getProperty("user.dir"), new String[]{"/usr/sbin/system_profiler", "SPSerialATADataType"});
            LineNumberReader xRead = new LineNumberReader(new InputStreamReader(xStream));
            String xLine = xRead.readLine();
            boolean xEnabled = false;
            while (xLine != null) {
                xLine = xLine.trim();
                String msg = "Line : " + xLine;
                AppLogger.verbose(LicenseVerifier.class.getName(), msg);
                // Serial lines are accepted only after a line starting with "Capacity" has been
                // seen, so a serial number printed before the disk's capacity section is skipped.
                if (xLine.startsWith("Capacity")) {
                    xEnabled = true;
                    AppLogger.verbose(LicenseVerifier.class.getName(), "Found Capacity !!");
                }
                if (xEnabled) {
                    if (xLine.startsWith("Serial Number:")) {
                        Vector xBits = StringHelper.split(xLine, ':');
                        // The value is the second piece of the line after splitting on ':',
                        // trimmed, and the first match is returned.
                        hddId = ((String) xBits.get(1)).trim();
                        msg = "Found serial number: " + hddId;
                        AppLogger.verbose(LicenseVerifier.class.getName(), msg);
                        return hddId;
                    }
                }
                xLine = xRead.readLine();
            }
        } catch (Throwable t) {
            AppLogger.logException("getHddId_mac", t);
        }
        return hddId;
    }

    private static String readHdparmHddId()
            throws IOException {
        // get the right device used for the /, should result a /dev/sdaX  
        // could be a /dev/md3 device also
        String device = findRootDevice();
        // findRootDevice returns null when no df line ends with "/", and this length check then
        // throws NullPointerException, which verify catches.
        if (device.length() <= 0) {
            return null;
        }
        // In case it is a software or hardware RAID, we need to query one of
        // the underlying components
        // Otherwise it will just return the same device name
        if (device.startsWith("/dev/md")) {
            String mdadm = "/sbin/mdadm --detail " + device;
            String output = runCommand(mdadm);
            String[] lines = output.split("\n");
            for (int i = 0; i < lines.length; ++i) {
                // For a RAID root, the first mdadm line mentioning "/sd" names a member disk,
                // taken as its last space-separated word; for example "0 8 1 0 active sync
                // /dev/sda1" gives /dev/sda1.
                if (lines[i].contains("/sd")) {
                    Vector<String> words = StringHelper.split(lines[i], ' ');
                    if (words.size() > 0) {
                        device = words.get(words.size() - 1);
                        break;
                    }
                }
            }
        }
        String hdparm = "hdparm -I " + device;
        String output = runCommand(hdparm);
        String[] lines = output.split("\n");
        for (int i = 0; i < lines.length; ++i) {
            String line = lines[i];
            if (line.contains("Serial Number:")) {
                int pos = line.indexOf(':');
                // Everything after the first colon is the serial, so "Serial Number: ABC123" gives
                // "ABC123".
                return line.substring(pos + 1, line.length()).trim();
            }
        }
        return null;
    }

    private static String readScsiHddId()
            throws IOException {
        String device = findRootDevice();
        if (device.length() <= 0) {
            return null;
        }
        // In case it is a software or hardware RAID, we need to query one of
        // the underlying components
        // Otherwise it will just return the same device name
        if ((device.startsWith("/dev/md")) || (device.startsWith("/dev/mapper/"))) {
            String mdadm = "/sbin/mdadm --detail " + device;
            try {
                String output = runCommand(mdadm);
                String[] lines = output.split("\n");
                for (int i = 0; i < lines.length; ++i) {
                    if (lines[i].contains("/sd")) {
                        Vector<String> words = StringHelper.split(lines[i], ' ');
                        if (words.size() > 0) {
                            device = words.get(words.size() - 1);
                            break;
                        }
                    }
                }
            } catch (IOException mdadmException) {
                device = "/dev/sda";
            }
        } else {
            System.out.println("device not raid");
        }
        File f = new File("/sbin/scsiinfo");
        // scsiinfo is used only when /sbin/scsiinfo exists and is larger than 20000 bytes; a
        // missing file has length 0, so the reader then returns null.
        if (f.length() > 20000) {
            String scsiinfo = "/sbin/scsiinfo -s " + device;
            String output = runCommand(scsiinfo);
            String[] lines = output.split("\n");
            for (int i = 0; i < lines.length; ++i) {
                String line = lines[i];
                if (line.startsWith("Serial Number")) {
                    int pos = line.indexOf('\'');
                    int end = line.lastIndexOf('\'');
                    // The serial sits between the first and last single quote, so "Serial Number
                    // 'XYZ   '" gives "XYZ".
                    return line.substring(pos + 1, end).trim();
                }
            }
        }
        return null;
    }

    private static String readWindowsHddId()
            throws IOException {
        String baseDir = System.getProperty("user.dir");
        String line_start = "Volume Serial Number is";
        // The drive is the prefix of the working directory up to and including the first colon,
        // for example "D:\app" gives "D:"; with no colon it is empty.
        String device = baseDir.substring(0, baseDir.indexOf(':') + 1); // "C:";  
        String command = "cmd /c vol " + device;
        String output = runCommand(command);
        String[] lines = output.split("\n");
        for (int i = 0; i < lines.length; ++i) {
            String line = lines[i];
            int pos = line.indexOf(line_start);
            if (pos >= 0) {
                // The text after the marker is the volume serial, for example "... Volume Serial
                // Number is 1A2B-3C4D" gives "1A2B-3C4D".
                return line.substring(pos + line_start.length(), line.length()).trim();
            }
        }
        return null;
    }

    private static String readDiskIdHddId() {
        String baseDir = System.getProperty("user.dir");
        Hashtable<String, EmptyHolder> alogicIds = new Hashtable<String, EmptyHolder>();
        String driveModelNumber = "Drive Model Number";
        String driveSerialNumber = "Drive Serial Number";
        String volumeSerialNumber = "Volume Serial Number is";
        String serialNumber = "Serial Number";
        // Two flags form a small state machine: a model or volume line stores its bracket value
        // and arms a flag, and the next matching serial line completes the pair. Lines that don't
        // match while a flag is armed are logged and ignored, leaving the flag set. A new model
        // line overwrites a pending value.
        boolean lookDMN = false;
        boolean lookSN = false;
        String currentString = "";
        try {
            InputStream stream = StringHelper.runCommand(baseDir, new String[]{"diskid32.exe"});
            LineNumberReader in = new LineNumberReader(new InputStreamReader(stream));
            String line = in.readLine();
            while (line != null) {
                System.out.println("diskid: " + line);
                if (line.startsWith(driveModelNumber)) {
                    currentString = extractBracketValue(line);
                    lookDMN = true;
                } else if (line.startsWith(volumeSerialNumber)) {
                    currentString = extractBracketValue(line);
                    lookSN = true;
                } else if (lookDMN) {
                    if (line.startsWith(driveSerialNumber)) {
                        putDiskIdKey(currentString, extractBracketValue(line), alogicIds);
                        currentString = "";
                        lookDMN = false;
                    } else {
                        System.out.println("diskid : was expecting " + driveSerialNumber);
                    }
                } else if (lookSN) {
                    if (line.startsWith(serialNumber)) {
                        putDiskIdKey(currentString, extractBracketValue(line), alogicIds);
                        currentString = "";
                        lookSN = false;
                    } else {
                        System.out.println("diskid : was expecting " + serialNumber);
                    }
                }
                line = in.readLine();
            }
        } catch (Throwable th) {
            th.printStackTrace();
        }
        if (alogicIds.size() > 0) {
            StringBuilder sb = new StringBuilder();
            // Hashtable keys come out in hash order, not output order, so with several disks the
            // joined id depends on that iteration order; equal keys from repeated disks appear
            // once.
            for (String key : alogicIds.keySet()) {
                sb.append(key).append(" ");
            }
            return sb.toString().trim();
        } else {
            return null;
        }
    }

    /**
     * Keys are lower-cased with spaces turned into dashes and joined by an underscore, for example
     * model "WDC WD10" and serial "AB 12" give "wdc-wd10_ab-12". The EmptyHolder value only marks
     * the key as present.
     */
    private static void putDiskIdKey(String itemDriveModel, String itemSerNum, Hashtable<String, EmptyHolder> storeTable) {
        EmptyHolder pair = new EmptyHolder();
        String key = itemDriveModel.replaceAll(" ", "-").toLowerCase();
        key += "_" + itemSerNum.replaceAll(" ", "-").toLowerCase();
        System.out.println("diskid : Key= " + key);
        storeTable.put(key, pair);
    }

    private static String extractBracketValue(String item) {
        // Takes the text between the last '[' and the next ']', so "Drive Model Number: [WDC WD10
        // ]" gives "WDC WD10"; with no brackets at all it returns "".
        int m1 = item.lastIndexOf("[");
        int m2 = item.indexOf("]", m1);
        String itemSerNum = "";
        if (m2 > m1) {
            itemSerNum = item.substring(m1 + 1, m2).trim();
        }
        return itemSerNum;
    }

    private static String findRootDevice() throws IOException {
        String device_root = null;
        // With -P each filesystem sits on one line, and the line whose mount point is "/" ends
        // with "/"; its first token is the device, for example "/dev/sda2 ext4 ... /" gives
        // /dev/sda2.
        String output = runCommand("df -TP /");
        String[] lines = output.split("\n");
        for (int i = 0; i < lines.length; ++i) {
            String line = lines[i];
            System.out.println("line: " + line);
            if (line.endsWith("/")) {
                StringTokenizer st = new StringTokenizer(line);
                if (st.hasMoreTokens()) {
                    device_root = st.nextToken();
                    break;
                }
            }
        }
        return device_root;
    }

    private static String runCommand(String command)
            throws IOException {
        StringBuffer output = new StringBuffer();
        Process p;
        // Runtime.exec with a single string splits it on whitespace and runs no shell, so commands
        // here can't use pipes or quoting.
        p = Runtime.getRuntime().exec(command);
        BufferedReader reader =
                new BufferedReader(new InputStreamReader(p.getInputStream()));

        String line = "";
        // Standard output is read to the end and every line is stored with a trailing "\n", which
        // callers rely on when they split the result.
        while ((line = reader.readLine()) != null) {
            output.append(line).append("\n");
        }
        reader.close();
        return output.toString();

    }
}
