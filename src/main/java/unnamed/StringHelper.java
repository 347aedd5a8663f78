/*
 * Static helpers for numbers, strings, processes and reflection, sharing no state except the two
 * decimal-separator flags read by formatCurrency. The checksum path used by FieldOrderHelper runs
 * through sortFieldsByWeight, which orders fields with FieldWeightComparator, and sha1Hex, which
 * turns the joined text into a hex digest. Locale-aware parsing delegates to formats in
 * DateFormats2 and reports failure as NumberFormatException.
 */
package unnamed;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.security.MessageDigest;
import java.text.ParseException;
import java.util.Collections;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class StringHelper {

    /**
     * formatCurrency swaps separators only when this and decimalSwapAllowed are both true.
     */
    public static boolean swapDecimalSeparators;
    
    public static boolean decimalSwapAllowed = true;

    /**
     * Open interval around zero: 0.00005 is near zero, 0.0001 itself is not.
     */
    public static boolean isNearZero( double t ){
        if(  t > - 0.0001 && t  < 0.0001  )
            return true;
        return false;
    }

    /**
     * Values up to 0.0001 count as not positive, so 0.00005 returns false.
     */
    public static boolean isPositive(double t ){
        if( t > 0.0001)
            return true;
        return false;
    }

    /**
     * A ParseException becomes a NumberFormatException, so callers catch one type; parseDecimal
     * does the same.
     */
    public static double parseDouble(String s) {
        try {
            return DateFormats2.decimal10Format.parse(s).doubleValue();
        } catch (ParseException e) {
            throw new NumberFormatException(e.getMessage());
        }
    }

    public static double parseDecimal(String s) {
        try {
            return DateFormats2.decimal10Format.parse(s).doubleValue();
        } catch (ParseException e) {
            throw new NumberFormatException(e.getMessage());
        }
    }

    public static int parseInt(String s) {
        try {
            return DateFormats2.integerFormat.parse(s).intValue();
        } catch ( ParseException e ) {
            throw new NumberFormatException( e.getMessage() );
        }
    }

    /**
     * Whitespace-only text counts as non-empty.
     */
    public static boolean isNotEmpty(String buff) {
        if (buff == null || buff.length() <= 0)
            return false;
        return true;
    }

    /**
     * Uses Java literal syntax, not the DateFormats2 formats, so "1.5" and "1e3" pass while "1,5"
     * fails.
     */
    public static boolean isDouble(String buff) {
        if (isNotEmpty(buff)) {
            try {
                Double.parseDouble(buff);
                return true;
            } catch (NumberFormatException x) {
                return false;
            }
        } else
            return false; 
    }

    /**
     * Out-of-range values such as "3000000000" return false.
     */
    public static boolean isInteger(String buff) {
        if (isNotEmpty(buff)) {
            try {
                Integer.parseInt(buff);
                return true;
            } catch (NumberFormatException x) {
                return false;
            }
        } else
            return false; 
    }

    public final static void exit(){
        System.exit(0);
    }

    /**
     * StringTokenizer drops empty fields: "a,,b" gives [a, b].
     */
    public static Vector<String> split(String s, char delim){
        StringTokenizer tok = new StringTokenizer(s, String.valueOf(delim));
        Vector<String> v = new Vector<String>();
        while (tok.hasMoreTokens()) v.add(tok.nextToken());
        return v;
    }

    /**
     * Delimiters come back as tokens so runs can be seen; "a,,b" with rep '-' gives [a, -, b],
     * while a leading or trailing delimiter adds nothing.
     */
    public static Vector splitWithReplacement(String s, char delim, char rep) {
        StringTokenizer tok = new StringTokenizer(s, String.valueOf(delim), true);
        Vector v = new Vector();
        String temp = null;
        boolean lastWasDelim = false;
        while (tok.hasMoreTokens()) {
            temp = tok.nextToken();
            if (temp.equalsIgnoreCase(String.valueOf(delim))) {
                if (lastWasDelim == true) // avem doua delimitoare
                    // consecutive. Vrem sa avem un camp
                    // gol
                    v.add(String.valueOf(rep));
                lastWasDelim = true;
                continue;
            }
            lastWasDelim = false;
            v.add(temp);
        }
        return v;
    }
    
    public static String sha1Hex(final String clear) {

        String hexDigest = null;

        try {

            // Empty or null input returns null, which FieldOrderHelper reports as a failed
            // checksum.
            if (clear == null || clear.length() <= 0)
                return null;

            MessageDigest md = MessageDigest.getInstance("SHA1");

            // A fixed suffix is appended before hashing, and getBytes uses the platform default
            // charset, so digests match only with the same suffix and charset.
            md.update((clear+"CHECKSUM_SALT_PLACEHOLDER").getBytes());

            byte[] digest = md.digest();

            StringBuffer buffer = new StringBuffer(digest.length);

            for (int i = 0; i < digest.length; i++) {

                // No zero padding: byte 0x0a adds "a", so the digest may be shorter than 40
                // characters and must be produced the same way to compare equal.
                buffer.append(Integer.toHexString(digest[i] & 0xff)); // note: bytes are signed

            }

            hexDigest = buffer.toString();

        } catch (Throwable e) {

            // Any failure prints its trace and returns null.
            e.printStackTrace();

        }

        return hexDigest;

    }

    /**
     * 
     * @param s
     * @param decimals
     * @return
     */
    public static String insertDecimalPoint(String s,  int decimals) {
        // Both separators are stripped and a point is placed decimals digits from the right:
        // "12,5" with 2 gives "1.25", "5" with 2 pads to "05" and gives "0.05", and decimals 0
        // gives "125.".
        String clean = s.replace(".", "").replace(",", "");
        String leftPart, rightPart;
        if (clean.length() < decimals) {
            // completeaza cu zero-uri
            clean = pad(decimals, clean, Character.valueOf('0'), true);
        }
        leftPart = clean.substring(0, clean.length() - decimals);
        if (leftPart.equals(""))
            leftPart = "0";
        rightPart = clean.substring(clean.length() - decimals, clean.length());
        return leftPart + "." + rightPart;
    }
    
    public static String pad(int dimensiuneFinata, String s, Character cAdd, boolean continutAliniatLaDreapta) {
        if (s == null) {// completeaza cu sirul gol pentru ca s == null
            s = "";
        }
        // Longer input is cut to the first dimensiuneFinata characters whatever the alignment.
        if (s.length() > dimensiuneFinata  ) {
            return s.substring(0, dimensiuneFinata);
        }
        if (s.length() < dimensiuneFinata ) {
            String paddata = s;
            // With a null cAdd, shorter input comes back unchanged; otherwise pad(5, "42", '0',
            // true) gives "00042".
            if (cAdd != null) {// pune sufix /prefix < cAdd>
            	
                for (int i = s.length(); i < dimensiuneFinata; i++) {
                    if (!continutAliniatLaDreapta) {//normal .. aliniere la stanga
                        paddata = paddata + cAdd.charValue();
                    } else {// pentru numere sau alte cifre/numere
                        paddata = cAdd + paddata;
                    }
                }
            }
            return paddata;

        }
        return s;
    }
    
    public static InputStream runCommand(String workDir, String ... cmdAndParams ) throws IOException {
        // The joined string is only for the message; ProcessBuilder receives each argument
        // separately, with no shell.
        String cmd = "";
        for(String s : cmdAndParams) {
        	cmd += s + " ";
        }
        ProcessBuilder pb = new ProcessBuilder();
        
        if(workDir!=null) {
        	File dir = new File (workDir);
        	System.out.println("Execut \"" + cmd + "\" din directorul \"" + dir.getAbsolutePath() + "\"");
        	pb.directory(dir);
        } else {
        	System.out.println("Execut \"" + cmd + "\" din directorul default");
        }     
        
        pb.command(cmdAndParams);

        // Merging stderr into stdout gives the caller one stream to drain; the method returns once
        // the process starts, without waiting.
        pb.redirectErrorStream(true);

        Process pr = pb.start();
        return pr.getInputStream();
    }
    
    public static OperatingSystem detectOs() {
        OperatingSystem os = null;
        String osProp = System.getProperty("os.name");
        osProp = osProp.toLowerCase();
        if (osProp.startsWith("linux"))
            os = OperatingSystem.LINUX;
        else if (osProp.startsWith("windows"))
            os = OperatingSystem.WINDOWS;
        else if (osProp.startsWith("mac"))
            os = OperatingSystem.MAC;
        // Returns null for any system other than Linux, Windows or Mac.
        return os;
    }
    
    public static Properties loadProperties(String pathToJavaResource, Class c) {
        Properties p = new Properties();
        InputStream is = null;
        try {
            is = c.getResourceAsStream(pathToJavaResource);
            // A missing resource gives a null stream, which load rejects; any failure returns null
            // rather than an empty Properties.
            p.load(is);
            return p;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (is != null)
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
        }
    }
    
    public static Field[] sortFieldsByWeight(Field[] fields, Map<String, Double> ordinalsMap) {
        Vector v = new Vector();
        for (int i = 0; i < fields.length; i++) {
            v.add(fields[i]);
        }
        // Collections.sort is stable, so fields of equal weight keep getDeclaredFields order,
        // which Java does not guarantee; ascending weight puts the lightest field first.
        Collections.sort(v, new FieldWeightComparator(ordinalsMap));
        Field[] sortedFields = new Field[v.size()];
        int i = 0;
        Iterator it = v.iterator();
        while (it.hasNext())
            sortedFields[i++] = (Field) it.next();
        return sortedFields;
    }
    
    /**
     * Validates an email address
     * @param inMailAddress The string to be validated.
     * @return true if the address is of the format a@b.c, else false.
     */
    public static boolean isValidEmail(String inMailAddress) {
        // Regular Expression pattern for validate Email
        String emailPattern = "^[a-zA-Z0-9.!#$%&'*+/=?^_`{|}~-]+@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\])|(([a-zA-Z\\-0-9]+\\.)+[a-zA-Z]{2,}))$"; 
        
        // The pattern is compiled on each call; a null address throws NullPointerException from
        // matcher.
        Pattern pattern = Pattern.compile(emailPattern);// Compile regular expression
        Matcher matcher = null;
        matcher = pattern.matcher(inMailAddress);// Match the given string with the pattern

        return matcher.matches();
    }
    
    public static String formatCurrency(final double valoare) {

        String valFormatata;

        valFormatata = DateFormats2.decimal2_2Format.format(valoare);

        // Swaps each '.' with ',' and vice versa in one pass, so "1,234.50" becomes "1.234,50".
        if (decimalSwapAllowed && swapDecimalSeparators) {

            String s = valFormatata;

            char[] ch = new char[s.length()];

            s.getChars(0, ch.length, ch, 0);

            for (int i = 0; i < ch.length; i++) {

                if (ch[i] == '.')
                    ch[i] = ',';

                else if (ch[i] == ',')
                    ch[i] = '.';

            }

            return new String(ch);

        }

        return valFormatata;

    }

}
