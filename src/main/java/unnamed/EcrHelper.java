package unnamed;

import com.google.code.gsonrmi.Parameter;
import com.google.code.gsonrmi.serializer.ExceptionSerializer;
import com.google.code.gsonrmi.serializer.ParameterSerializer;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;

import java.awt.Component;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectInputStream;
import java.io.ObjectOutput;
import java.io.ObjectOutputStream;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.text.DecimalFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;

import net.miginfocom.swing.MigLayout;

/**
 * Instance methods warn about one register through modal dialogs when dialogsEnabled is true.
 * Otherwise they show nothing and either return at once or write to a file.
 */
public final class EcrHelper 
{
 private int cashRegisterId;
 public boolean dialogsEnabled;
	
	/**
	 * Deserializeaza un obiect dintr-un fisier.
	 * Daca exista o exceptie de citire din fisier, intoarce null.
	 * @param fileName
	 * @return obiectul deserializat
	 */
	public static Object loadObject(String fileName)
	{
		Object object = null;
		
		ObjectInput input = null;
		try
		{
			// citeste un obiect din fisier
			input = new ObjectInputStream(new BufferedInputStream(new FileInputStream(fileName)));
			// Any failure, including a missing file or an unknown class, is swallowed, so null
			// means either no object or a stored null.
			object = input.readObject();
		}
		catch (Exception ignored)
		{}
		finally
		{
			try
			{
				if(input != null)
				input.close();				
			}
			catch (Exception ignored)
			{}
		}
		return object;
	}

	/**
	 * Serializeaza un obiect in fisier. Serializeaza si toate obiectele continute
	 * (deep copy), incluzand vectorii etc
	 * @param object
	 * @param fileName
	 */
	public static void saveObject(Object object,String fileName)
	{
		try
		{
			// daca fileName se refera la ceva in care nu exista directoarele, aceste directoare vor fi create.
			File parentDir = new File(fileName).getParentFile();
			if(parentDir != null && !parentDir.exists())
				parentDir.mkdirs();
			
			ObjectOutput output = new ObjectOutputStream(new BufferedOutputStream(new FileOutputStream(fileName)));
			
			try
			{				
				output.writeObject(object);
			}
			finally
			{
				// Closing flushes the buffered stream; without it the file may be left incomplete.
				output.close();
			}
		}
		catch(Exception e)
		{
			// Errors are only printed, so callers get no signal that the save failed.
			e.printStackTrace();
		}
	}	
	
	/**
	 * Incarca obiectul (lista) dintr-un fisier. in caz de esec, intoarce o lista goala.
	 * @param file
	 * @return obiectul incarcat.
	 */
	public static synchronized List loadList(String file)
	{
		List list = new Vector();		
		Object object = loadObject(file);
		
		// A missing file, a read error or a non-List object all give an empty Vector, and nothing
		// is written back.
		if(object instanceof List)
			list = (List)object;		
		
		return list;
	}
	
	/**
	 * Salveaza o colectie in fisier. Daca fileName se refera la ceva in care nu exista directoarele, acestea vor fi create.
	 * @param collection
	 * @param fileName
	 */
	public static synchronized void saveCollection(Collection collection, String fileName)
	{
		// A null collection is stored as an empty Vector, so loadList later reads a list rather
		// than a null.
		if(collection==null)
			collection = new Vector();
		
		saveObject(collection, fileName);
	}	
	
	private static JPanel createButtonPanel(String[] options,DialogChoice choice)
	{
		JPanel buttonPanel = new JPanel(new GridBagLayout());
		GridBagConstraints gc = new GridBagConstraints();
		
		gc.fill = GridBagConstraints.NONE;
		gc.anchor = GridBagConstraints.CENTER;
		gc.insets = new Insets(2,2,2,2);
		gc.weightx = 1;gc.weighty = 1;
		gc.gridx=0;gc.gridy=0;
		
		// un singur listener pentru toate butoanele
		ButtonClickListener listener = new ButtonClickListener(choice);    
		// The buttons sit in one row, one grid column each, in the order of options.
		for(int i=0;i<options.length;i++)
		{
			JButton jb = new JButton(options[i]);
			
			jb.addActionListener(listener);
			
			buttonPanel.add(jb,gc);
			gc.gridx++;
		}
		return buttonPanel;
	}		

	/**
	 * Afiseaza o fereastra modala care ofera optiuni de alegere.
	 * Metoda se intoarce dupa ce fereastra este inchisa.
	 * @param parent fereastra parinte (JFrame) sau null
	 * @param message
	 * @param title
	 * @param options
	 * @return textul butonului apasat, sau null daca fereastra a fost inchisa
	 */
	public static String showChoiceDialog(Component parent,String message,String title,String[] options)
	{
		final JLabel messageLabel = new JLabel(message);
		// A one-element array lets DialogChoice hand back the pressed button text; it stays null
		// if the dialog is closed without a button.
		final String[] answer = new String[1];
		
		final JPanel jp = new JPanel(new GridBagLayout());
		
		final JDialog jd;
		// A non-null parent must be a JFrame, otherwise the cast throws ClassCastException.
		if(parent!=null)
			jd = new JDialog((JFrame)parent,true);				
		else
			jd = new JDialog((Frame)null,true);
		
		jd.setModal(true);
		jd.setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);		
		
		jd.setTitle(title);				
		jd.setLayout(new GridBagLayout());
		
		GridBagConstraints jdc; // jdc pt main app/dialog
		jdc = new GridBagConstraints();
		
		jdc.fill = GridBagConstraints.BOTH;
		jdc.insets = new Insets(2,2,2,2);
		jdc.weightx = 1;jdc.weighty =  1;
		jdc.gridheight = 1;jdc.gridwidth = 1;
		jdc.anchor = GridBagConstraints.CENTER;
		jdc.gridy = 0;jdc.gridx = 0;
		
		jd.add(jp,jdc);
		jd.pack();		
						
		jd.setLocationRelativeTo(parent);										
		
		// add elements to the JPanel
		GridBagConstraints jpc;
		jpc = new GridBagConstraints();
		jpc.fill = GridBagConstraints.BOTH; jpc.anchor = GridBagConstraints.CENTER;jpc.insets = new Insets(3,3,3,3);
		jpc.weightx = 1; jpc.weighty = 1; jpc.gridx = 0; jpc.gridy = 0;
		
		jp.add(messageLabel,jpc);
		jpc.gridy++;
		jpc.weighty = 0;
		
		JPanel buttonPanel = createButtonPanel(options,new DialogChoice(answer,jd));
		
		jp.add(buttonPanel,jpc);				
		
		jd.pack();
		jd.setLocationRelativeTo(parent);
		jd.setResizable(false);
		// The dialog is modal, so this call blocks until it closes, and answer[0] is read only
		// afterwards.
		jd.setVisible(true);
		
		return answer[0]; // returns the button text			
	}	
	
	/**
	 * Afiseaza avertismentul ca, casa cu id-ul curent nu a fost detectata.
	 * 
	 * @return 0
	 */
	public final int reportMissingDevice()
	{		
		try{
			// The returned instance is discarded; a NullPointerException here is logged and the
			// warning still goes ahead.
			FiscalPrinterDriver2.getInstance();
		}
		catch(NullPointerException npe)
		{
			AppLogger.logException(this, npe);		
		}	
		// With dialogs off nothing is shown and 0 is returned.
		if(dialogsEnabled == false)
			return 0;
		
		return showWarning("<html><font color=red size=5>Casa cu id-ul " + cashRegisterId + " nu a fost detectata!</font>" +
				"<br>Verificati:<font color=blue><br>1) Casa este conectata la calculator<br>2) Casa este in modul vanzare<br>" +
		"3) Scoateti Z (golire)</font></html>");
	}
	
	/**
	 * Informeaza utilizatorul ca un produs nu a fost tiparit.
	 * 
	 * @return 0 = retipareste produsul, 2 = continua fara produs, 1 = anuleaza bonul
	 */
	public final int reportUnprintedProduct(Product product)
	{		
		String messageText = "<html><font color=red size=4>Produsul </font>" +
		"<font color=blue>" + product + "</font><font color=red size=4> nu a fost tiparit.</font>" +
		"<br>Cauze posibile:<br>1) format incorect<br>2) Z nu a fost scos</html>";
		
		if(dialogsEnabled)
		{							
			String[] options = {"Retipareste produs","Continua fara acest produs","Anuleaza intregul bon"};
			// showChoiceDialog e BLOCANTA.
			final String choice = EcrHelper.showChoiceDialog(AppWindow.mainFrame, messageText, "Atentie", options);
			
			// butonul apasat din fereastra jDialog
			if(choice == null)
				return 0;
			
			// Closing the dialog (a null choice) and the first button both mean reprint, 0.
			if(choice.equals(options[0]))
				return 0;	
			
			if(choice.equals(options[1]))			
			{				
				return 2;		
			}	
			if(choice.equals(options[2]))			
			{									
				return 1;
			}
		}
		else // dialogurile sunt OFF: mesajul se scrie in fisier si bonul se anuleaza
		{
			try
			{				
				FileUtil.writeFile("errors.txt", messageText);			
			} catch (IOException e)
			{
				AppLogger.logException(this, e);			 				
			}
			// The receipt is cancelled even when writing errors.txt fails.
			return 1;				
		}
		// This is reached only if the text matches no option, and it is treated as reprint.
		return 0;
	}
	
	/**
	 * Afiseaza avertismentul ca, casa este deconectata.
	 * @return 0
	 */
	public final int reportDisconnected()
	{				
		try{
			FiscalPrinterDriver2.getInstance();
		}
		catch(NullPointerException npe)
		{
			AppLogger.logException(this, npe);			
		}					
		
		String messageText = "<html><font color=red size=5>Casa este deconectata!</font>" +
		"<br>Verificati:<font color=blue><br>1) Casa este " +
		"conectata la calculator<br>2) Casa este in modul vanzare<br>3) Scoateti Z (golire)</font></html>";
		
		if(dialogsEnabled)
			return showWarning(messageText);		
		else		
			return 0;		
	}
	
	/**
	 * Constructor
	 * @param id
	 */
	public EcrHelper(int id)
	{
		cashRegisterId = id;
	}
	
	/**
	 * This always returns 0; the single button only closes the dialog, and any retry is up to the
	 * caller.
	 */
	private int showWarning(String message)
	{
		try{
			FiscalPrinterDriver2.getInstance();
		}
		catch(NullPointerException npe)
		{
			AppLogger.logException(this, npe);			
		}			
		
		if(dialogsEnabled==true)
		{
			// showChoiceDialog e BLOCANTA.
			String[] options = {"Incearca din nou"};
			
			EcrHelper.showChoiceDialog(AppWindow.mainFrame, message, "Atentie", options);
			return 0;
		}
		
		return 0;		
	}

	/**
	 * Formateaza un numar cu un anumit numar de cifre, dintre care "decimals" zecimale, fara separator zecimal
	 * @param decim_digits
	 * @param decimals
	 * @param number
	 * @return
	 */
	public static String formatNumber(int decim_digits,int decimals,double number)
	{
		// Example: formatNumber(6, 2, 12.34) scales by 100 to 1234 and pads on the left to
		// "001234". A result longer than decim_digits is not cut.
		String result = "";
		// numarul original, ca double, e rotunjit inainte de a fi inmultit cu ...
		number = MathUtil.roundDecimalSafe(number, decimals);
		
		// The factor is a long, so decimals above 18 overflow it.
		long scaling_factor = 1;
		// calculeaza puterea lui 10 cu care se translateaza zecimala la dreapta.
		for(int k=0;k<decimals;k++)
			scaling_factor *= 10;		
		
		// translateaza zecimala (virgula) la dreapta cu "decimals" pozitii
		long scaled_number = Math.round(scaling_factor*number);
		String scaled_number_as_string = String.valueOf(scaled_number);
		int len = scaled_number_as_string.length();			
		
		while(decim_digits>len)
		{
			// adauga 0 - urile de la inceput
			result +="0";
			decim_digits--;
		}
		// adauga numarul translatat
		result += scaled_number_as_string;				
		
		return result;
	}

	/**
	 * Verifica daca hash-ul SHA1 al serialului corespunde codului de control.
	 * @param serial
	 * @param control
	 * @return true daca licenta este valida
	 */
    public static boolean checkLicense(String serial,String control)
    {               
            if(serial == null)
              return false;        	
        	
        	try{
	            if(serial.equals("000000"))
	            	return true;
              
              // This appends the text "87", e.g. serial "123456" becomes "12345687".
              String controlNumber = serial + 87;
              if(controlNumber != null && controlNumber.length()>0)
              { 
                  System.out.println(">>>>>>>>>>>>>>>>>> CALCULATING LICENSE <<<<<<<<<<<<<<<<<<<");
                  MessageDigest d = MessageDigest.getInstance("SHA1");
                  d.update((controlNumber + "LICENSE_SALT_PLACEHOLDER").getBytes());
                  byte [] cipher_text = d.digest();
 
                  StringBuffer server_message_digest = new StringBuffer(cipher_text.length);
                  // toHexString drops leading zeros, so a byte below 0x10 adds only one character.
                  // The control must be built the same way; it is compared ignoring case.
                  for(int b=0;b<cipher_text.length;b++)
                      server_message_digest.append(Integer.toHexString(0xFF & cipher_text[b]));
                                
                  if(server_message_digest.toString().equalsIgnoreCase(control))
                      return true;                     
                    else               
                         return false;

              }                            
              else
                  return false;     	
        
        	}catch(Exception ex) 
        	{ 
        		AppLogger.logException("EcrUtils", ex);
        		// Any failure, such as SHA1 being unavailable, counts as an invalid license.
        		return false; 
        	}
    }	 
    
	/**
	 * Padeaza sirul cu caractere (la dreapta sau la stanga)
	 */
	public static String padString(int length,String input,Character pad_with,boolean left_justify)
	{
		String padded = "";		
		boolean pad_spec_char = pad_with != null;		
		
		if(input==null)
			input ="";
		
		// Longer input is cut to length even when pad_with is null. Shorter input is returned
		// unpadded if pad_with is null.
		if(input.length()>length)
		{
			return input.substring(0,length);
		}
		else
		if(input.length()<length)
		{
			padded = input;
			
			if(pad_spec_char)
			for(int i=input.length();i<length;i++)
				if(left_justify)
					padded = pad_with + padded;
				else
					padded+=pad_with;			
			return padded;
		}
		else
		{ 		
			return input;		
		}
	}	
	
	/**
	 * Inmulteste numarul cu 10^decimals si il rotunjeste
	 * @param number
	 * @param decimals
	 * @return
	 */
	public static long roundScaled(double number,int decimals)
	{
		// Math.round rounds halves upward: roundScaled(12.5, 0) is 13 and roundScaled(-12.5, 0) is
		// -12.
		return Math.round(Math.pow(10, decimals)*number);
	}
	
	public static String bytesToHex(byte[] b)
	{
	  StringBuffer buff = new StringBuffer();
	  for (int i = 0; i < b.length; i++)
	  {
		  short c;
		  // Adds 256 to a negative byte to get 0..255, e.g. -1 becomes 255.
		  if((c = (short)b[i]) < 0)
			  c += 256;
	   // Leading zeros are not added, so {0x0A, (byte)0xFF} gives "A FF " with a trailing space.
	   buff.append(Integer.toHexString(c));
	   buff.append(' '); // separator for visual reasons only.
	  }
	  return buff.toString().toUpperCase();
	}		
	
	/**
	 * Salveaza un folder (inclusiv subfolderele) ca un fisier ZIP.
	 * @param directory
	 * @param zipfile
	 * @throws IOException
	 */
	public static void zipDirectory(String directory, String zipfile) 
	    throws IOException 
	{
	    // The zip file is created before the check, so a missing directory yields an empty
	    // archive.
	    ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(zipfile));
	    
	    File f = new File(directory);
	      
	    if(f.exists()) addToZip("", f, zip);
	    zip.flush();
	    zip.close();
	}	
	
	private static void addToZip(String path, File srcFile, ZipOutputStream zip)
	    throws IOException 
	{    	    	
	    if (srcFile.isDirectory()) 
	    {
	        // The root folder's own name becomes the top-level path, e.g. zipping "data" stores
	        // "data/a.txt". Folders get no entries of their own, so empty ones are not kept.
	        String name = path.equals("")?srcFile.getName():path + "/" + srcFile.getName();	        
	        File[] files = srcFile.listFiles();
	        for (int i = 0; i < files.length; i++)	        
	            addToZip(name, files[i], zip);
	    }
	    else if (srcFile.isFile())
	    {
	        // The path is empty only when zipDirectory is given a plain file; the entry then holds
	        // just the file name.
	        String name = (path.equals("") ? "" : path + "/") + srcFile.getName();
	        FileInputStream in = new FileInputStream(srcFile);
	        ZipEntry entry = new ZipEntry(name);
	        zip.putNextEntry(entry);
	        FileUtil.copyStream(in, zip);
	        in.close();	        
	    }
	}	

	/**
	 * swapeaza un short 
	 * @param x
	 * @return 
	 */
	public static final short swapBytes16(short x) 
	{	   			
	   // Masking before the shift drops the sign bits that widening to int adds: 0x1234 becomes
	   // 0x3412 and (short)0xABCD becomes (short)0xCDAB.
	   return (short)( (short)(0x00FF & x) << 8 | (0xFF00 & x) >> 8 );
	}	
	
	/**
	 * Functia sa fie auto-inversibila => Swap(Swap(value))) = value
	 * @param value
	 * @return
	 */
	public static final int swapBytes32(int value)
	{
	   // Example: 0x12345678 becomes 0x78563412.
	   int swapped=0;
	   int mask_bit=0xFF;
	   
	   swapped = swapped | (value & mask_bit);
	   for(int i=1;i<4;i++)
	   {			   
		  swapped=swapped<<8;
		  mask_bit=mask_bit<<8;
		  // The unsigned shift keeps a negative top byte from filling with sign bits.
		  swapped = swapped | ((value & mask_bit) >>> (8*i)); 
		  // and-ul tb facut cu tipul INT initial (32 de biti)
	   }	   
	   return swapped;
	} 
	
	/**
	 * Scrie sirul pe exact <i>length</i> octeti, aliniat la stanga si completat cu spatii la dreapta.
	 * @param str
	 * @param charset_name
	 * @param length
	 * @return
	 * @throws UnsupportedEncodingException daca nu exista charset_name
	 */
	public static byte[] toFixedBytes(String str,String charset_name,int length) 
	throws UnsupportedEncodingException
	{
		return toFixedBytesAligned(str,charset_name,length,10);
	}
	
	/**
	 * @param alignPolicy 10 (aliniere la stanga) sau 12 (aliniere la dreapta)
	 */
	public static byte[] toFixedBytesAligned(String str,String charset_name,int length,int alignPolicy) 
	throws UnsupportedEncodingException
	{
		return padOrTruncate(str,charset_name,length,alignPolicy,(byte)' ');		
	}	
	
	/**
	 * Proceseaza sirul sa dea neaparat LENGTH caractere, fara sa tina cont de 
	 * numarul sau real de caractere.
	 * Daca sirul e mai lung decat length, se trimit primele length caractere.
	 * Daca sirul e mai scurt decat length, se umple cu padChar pana ajunge la length.
	 * @param str
	 * @param length
	 * @param formatPolicy 10 (aliniere la stanga) sau 12 (aliniere la dreapta)
	 * @return 
	 */
	public static byte[] padOrTruncate(String str,String charset_name,int length, int formatPolicy, byte padChar) throws UnsupportedEncodingException
	{
		// Length is counted in characters while the result is in bytes, so exact sizing holds only
		// for charsets with one byte per character. A string of exactly length characters takes
		// this branch.
		if(str.length()>=length)
		{			
			return str.substring(0, length).getBytes(charset_name);
		}
		
		byte[] result = new byte[length];
		Arrays.fill(result,padChar); 
		// Any policy other than 10 or 12 returns only padChar bytes.
		switch(formatPolicy)
		{
			case 10:
			{				
				System.arraycopy(str.getBytes(charset_name), 0, result,0,str.length());
				break;
			}
			
			case 12: 
			{
				System.arraycopy(str.getBytes(charset_name), 0, result,length - str.length(),str.length());
				break;
			}
		}		
		return result;
	}
	
	public static byte[] formatDecimal(Double decim_value,String charset_name,int length,
			int precision) throws UnsupportedEncodingException
	{		
		StringBuffer formatter_data = new StringBuffer(length);
		// For length 8 and precision 2 the pattern is "#####.00": 8 minus 2 decimals minus the
		// point leaves 5 '#'.
		for(int ld=0;ld<length-(precision>0?precision+1:0);ld++)
			formatter_data.append("#");
		
		if(precision>0)
		{
			formatter_data.append(".");
			
			for(int li=0;li<precision;li++)
				formatter_data.append("0");				
		}				
		
		DecimalFormat myFormatter = new DecimalFormat(formatter_data.toString());
		// DecimalFormat uses the default locale's separator and HALF_EVEN rounding, and '#' prints
		// no leading zero, so 0.5 becomes ".50". A value of 3.5 ends up right-aligned as "
		// 3.50".
		String formatted_number = myFormatter.format(decim_value.doubleValue());
		byte[] success = toFixedBytesAligned(formatted_number.toString(),charset_name, length,12);
		return success;		
	}	
	
	/**
	 * Aduce fereastra parinte in fata si afiseaza o fereastra de confirmare (YES/NO)
	 * @param the_parent
	 * @param message
	 * @param title
	 * @return true pentru YES
	 */
	public static boolean confirmDialogFrame(Frame the_parent,String message,String title)
	{
		if(the_parent!=null)
		{
			// A hidden or minimized parent is shown and raised so the dialog does not open behind
			// it.
			the_parent.setVisible(true);
			the_parent.setExtendedState(JFrame.NORMAL);
			the_parent.toFront();
		}
		
		return EcrHelper.confirmDialog(the_parent, message, title);
	}

	/**
	 * Afiseaza o fereastra la butonul (YES/NO)
	 * @param the_parent
	 * @param message
	 * @param title
	 * @return raspunsul butonului YES (true) sau NO (false)
	 */
	public static boolean confirmDialog(Component the_parent,String message,String title)
	{
		ReceiptCallback.ensureReady();					
		int result = -1;
		// se repeta cat timp fereastra este inchisa fara raspuns
		while(result == -1)
		{
			 // Closing the window returns CLOSED_OPTION (-1), so the question is asked again until
			 // YES or NO is pressed.
			 result = JOptionPane.showConfirmDialog(the_parent,message + " ?",title,JOptionPane.YES_NO_OPTION,JOptionPane.QUESTION_MESSAGE); 
		}		
		
		// real YES is 0; real NO is 1;
		if(result == JOptionPane.OK_OPTION)
			return true;
		else
			return false;
	}	
	
	/**
	 * Afiseaza un mesaj de informare
	 * @param the_parent
	 * @param message
	 * @param title
	 */
	public static void showMessage(Component the_parent,String message,String title)
	{
		ReceiptCallback.ensureReady();			
		JOptionPane.showMessageDialog(the_parent,message, title,JOptionPane.INFORMATION_MESSAGE);
	}
	
	/**
	 * Aduce fereastra parinte in fata si afiseaza un mesaj de eroare
	 * @param the_parent
	 * @param message
	 * @param title
	 */
	public static void showMessageFrame(Frame the_parent,String message,String title)
	{
		if(the_parent!=null)
		{
			the_parent.setVisible(true);
			the_parent.setExtendedState(JFrame.NORMAL);
			the_parent.toFront();
		}		
		EcrHelper.showErrorMessage(the_parent, message, title);
	}	
	/**
	 * Afiseaza un mesaj de eroare; reincearca de cel mult 3 ori la ClassCastException
	 * @param the_parent
	 * @param message
	 * @param title
	 */	
	public static void showErrorMessage(Component the_parent,String message,String title)
	{
		ReceiptCallback.ensureReady();					
		boolean dialogsOn = AppWindow.dialogsOn;
		boolean message_displayed = false;
		int tries = 3;
				
		// Only ClassCastException is retried, and other exceptions propagate. After three failures
		// the text goes to stdout and stderr instead.
		while(!message_displayed && tries>0)
		{
			try{
				tries--;
				JOptionPane.showMessageDialog(the_parent,message,title,JOptionPane.ERROR_MESSAGE);
				message_displayed = true;
			}catch(ClassCastException cce)
			{
				cce.printStackTrace();
			}				
		}	
		
		if(message_displayed == false)
		{
			String err = "NU AM PUTUT AFISA MESAJUL DATORITA CLASSCAST EXCEPTION ( NIMBUS ) . VEZI STACKTRACE ! ";			
			System.out.println(err);
			System.err.println(err);
		}		
	}
	
	/**
	 * Construieste o lista HTML numerotata
	 * @param list
	 * @return
	 */	
	private static String toHtmlList(Vector<String> list)
	{

		String html_list = "<ol>";
		for(String item : list)
		{
			// Items are inserted as they are; the callers wrap the list in <html>, so any markup
			// in an item is rendered.
			html_list += "<li>" + item + "</li>";
		}
		html_list += "</ol>";
		return html_list;
	}
	
	public static void showInfoList(Component center,Vector <String> messages,String title)
	{
		String html_list = toHtmlList(messages);													
		
		JOptionPane.showMessageDialog(center,"<html>" + html_list + "</html>",title, JOptionPane.INFORMATION_MESSAGE);		
	
	}
	public static void showErrorList(Component center,Vector <String> messages,String title)
	{
		String html_list = toHtmlList(messages);
		
		JOptionPane.showMessageDialog(center,"<html>" + html_list + "</html>",title, JOptionPane.ERROR_MESSAGE);		
	}
	
	public static String askPassword(Component center,String title)
	{
		JPanel gui = new JPanel(new MigLayout());
		JPasswordField password_field = new JPasswordField(10);
		
		gui.add(new JLabel("Parola actuala:"));
		gui.add(password_field,"wrap");
				
		final String[] options = {"OK","Cancel"};
		int selectedOption = JOptionPane.showOptionDialog(center, gui, title,JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE, null, options, options[0]);    
		
		// Cancel and closing the window both return null.
		if(selectedOption==0) // OK button
			return new String(password_field.getPassword());
		else
			return null;
	}
	
	/**
	 * 
	 * @param parent
	 * @param title Titlul ferestrei de select file
	 * @param file_spec De forma "jpg,gif,png"
	 * @return
	 */
	public static String chooseFileWithFilter(Component parent,String title,String file_spec)
	{
		JFileChooser fc = new JFileChooser(".");			
		fc.setDialogTitle(title);
		Vector extensions = StringHelper.split(file_spec, ',');					
		fc.setFileFilter(new ExtensionFileFilter(extensions, file_spec));	
		int result = fc.showOpenDialog(parent);
		fc.setFileSelectionMode(JFileChooser.FILES_ONLY);
		String scan_folder = null;

		// Cancel or an error leaves the result null.
		switch(result)
		{
			case JFileChooser.APPROVE_OPTION:
				scan_folder = fc.getSelectedFile().getAbsolutePath();				
		}		
		
		return scan_folder;
	}
	
	public static String chooseDirectory(Component parent,String title)
	{
		JFileChooser fc = new JFileChooser(".");
		fc.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);			
		fc.setDialogTitle(title);
		fc.setFileFilter(new FolderFileFilter());	
		int result = fc.showOpenDialog(parent);		
		
		String scan_folder = null;

		switch(result)
		{
			case JFileChooser.APPROVE_OPTION:
				scan_folder = fc.getSelectedFile().getAbsolutePath();
		}		
		
		return scan_folder;
	}
	
	/**
	 * 
	 * @param file_path
	 * @param date_format, ignored if null
	 * @return CustomerContact object, or null on error
	 */
	public static CustomerContact readJsonFile(String file_path,String date_format)
	{		
		CustomerContact result = null;
		try
		{
			Gson gson;
			// the date format is given per call, so the Gson instance is built here
			if(date_format!=null)
			gson = new  GsonBuilder().registerTypeAdapter(Exception.class,new ExceptionSerializer())
			             			  .registerTypeAdapter(Parameter.class,new ParameterSerializer()).setDateFormat(date_format).create();
			else
			gson = new Gson();
			result = gson.fromJson(FileUtil.readFile(file_path),CustomerContact.class);
		}catch(JsonSyntaxException jse)
		{
			// Parse and read errors are logged and give null; other runtime exceptions propagate.
			AppLogger.logException(CustomerContact.class.getName(), jse);
		}
		catch(IOException ioe)
		{
			AppLogger.logException(CustomerContact.class.getName(), ioe);
		}
		
		return result;
	}	
	
	/**
	 * Pastreaza DOAR cifre. 
	 * Elimina TOATE celalte caractere in afara de cifre.
	 * Util pt CUI
	 * @param a_string
	 * @return
	 */
	public static String digitsOnly(String a_string)
	{
		String sanitized = a_string;
		
		// Null maps to the marker "CUI_NOT_SUPPORTED", which is returned unchanged, as is any
		// input equal to it in any case. Otherwise "RO 123-45" gives "12345".
		if(a_string==null)
			sanitized = "CUI_NOT_SUPPORTED";
		
		if(!sanitized.equalsIgnoreCase("CUI_NOT_SUPPORTED"))
			sanitized  = sanitized.replaceAll("[^0-9]", "");
		
		return sanitized;
	}	
	
	/**
	 * Pune n zile pe o data
	 * @param original
	 * @param n_days
	 * @return
	 */
	public static Date addDays(Date original,int n_days)
	{
		Calendar cal = GregorianCalendar.getInstance();
		cal.setTime(original);
		// A negative n_days moves back, and month and year boundaries roll over. The default time
		// zone applies, and the time of day is kept across a DST change.
		cal.add(Calendar.DAY_OF_MONTH, n_days);
		return cal.getTime();			
	}
	
	/**
	 * Verifica daca data este in perioada orei de vara
	 * @param astroDate
	 * @return
	 */
	public static boolean isDaylightTime(Date astroDate)
	{
		boolean daylight_time = false;
		GregorianCalendar cal = new GregorianCalendar();
		cal.setTime(astroDate);
		// This uses the JVM default time zone.
		daylight_time = cal.getTimeZone().inDaylightTime(astroDate);
		return daylight_time;	
	}		

}
