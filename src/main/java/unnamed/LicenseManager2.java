package unnamed;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;

import eu.privovia.export.dao.PrivoviaFile;
import eu.privovia.export.dao.PrivoviaNode;
import eu.privovia.export.dao.NodeFilter;
import eu.privovia.export.main.PrivoviaClient;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.datatransfer.StringSelection;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.net.URL;
import java.net.URLEncoder;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.xml.bind.DatatypeConverter;

import org.apache.commons.io.FileUtils;

/**
 * Static entry points share one lazily created instance, which holds the Privovia client and the
 * decrypted connection config.
 */
public class LicenseManager2 {

	/**
	 * Description: This class manages the licenses for applications.
	 **/

	// Fields
	private PrivoviaClient privoviaClient;
	private static LicenseManager2 instance;
	private PrivoviaConfig privoviaConfig;

	/**
	 * This is a relative path, resolved against the process working directory.
	 */
	private static String keyFileName = "licensing_privovia_key.bin";
	public static final Pattern SIX_DIGIT_PATTERN = Pattern.compile("^[0-9]{6}$", Pattern.CASE_INSENSITIVE);
	/**
	 * The case-insensitive flag also admits lowercase letters, for example "ab0123456789".
	 */
	public static final Pattern HARDWARE_ID_PATTERN = Pattern.compile("^[A-Z]{2}[0-9]{10}$", Pattern.CASE_INSENSITIVE);
	
	private static String LOG_TAG = LicenseManager2.class.getSimpleName();

	public static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd");
	
	public static final SimpleDateFormat DATE_TIME_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm");
	
	private static DecimalFormat INTEGER_FORMAT = new DecimalFormat("###0");
	private static final DecimalFormat DECIMAL_FORMAT = new DecimalFormat("#,##0");
	
	/**
	 * 
	 * @param lt - Type of the license request
	 * @param licenseData - The current license
	 * @param linfo - The crt information
	 * @param licenseSource - The source for information
	 * @param requestListener - GUI 
	 * @param rootFolder - The license file attached to extend / modify requests
	 * @param caller
	 * @return
	 */
	public static boolean applyLicenseAction(LicenseType lt, LicenseFile licenseData, LicenseInput linfo, CustomerContact licenseSource, RequestListener requestListener, File rootFolder, LicenseCallback caller) {
			LicenseType licenseType = null;
			Boolean isPaid = null; 
			
			// This is null when the output is empty. Non-numeric output throws
			// NumberFormatException out of this method.
			Integer days = (linfo.output.length()>0) ? Integer.parseInt(linfo.output.toString()) : null;
			// The cases rely on fall-through. extend and trial set isPaid=false and continue into
			// newLicense; newLicenseAfterTrialBackgroud presets the type and isPaid and continues
			// into extendBackground.
			switch (lt) {
				case trialBG:{
					//Save the request data to Privovia without asking user
					//This is background task - DO NOT create and show UI dialogs !
					
					updateLicenseDates(licenseData, linfo.parseValue(), "fiscalWireBasic", days);

					getInstance();
					sendLicenseRequest(licenseData, requestListener, 
																		licenseSource, LicenseType.trial, 
																		linfo.resolve(linfo.id), rootFolder,false);
					
					break; // end of trial request
				}
				case extend:
				case trial:
					isPaid = false;
				case newLicense:{
					// isPaid is still null only when entered directly as newLicense, so newLicense
					// is paid and trial/extend are not.
					isPaid = (isPaid==null) ? true : isPaid;
					
					String productType = "fiscalWireBasic";
					
					//update sequence
					int sequence_nr = Integer.parseInt(getAttribute(licenseData,AttrGroup.Licenta_App.name(), LicenseField.sequence.name()));//get sequence 
					sequence_nr++;//increment sequence
					//An explicit sequence given in the input replaces the incremented one
					if (days != null) {
						sequence_nr = days;
					}
					
					setAttribute(licenseData,AttrGroup.Licenta_App.name(), LicenseField.sequence.name() ,String.valueOf(sequence_nr));
					
					//UPDATE the license dates before create and show UI dialog !
					updateLicenseDates(licenseData, linfo.parseValue(), productType, sequence_nr);
					
					LocalizedStringResolver reqParams = new LocalizedStringResolver(linfo);
					
					String productsUrl = "http://files.example/fiscalwireapps.txt"; 
					String modulesUrl = "http://files.example/fiscalwiremodules.txt";
					
					LicenseRequestPanel formPanel = new LicenseRequestPanel(licenseData, productsUrl,modulesUrl, reqParams, Integer.parseInt(linfo.details.toString()), true);
					
					GridBagConstraints c = new GridBagConstraints();
					
					//Create a dialog to be used by formPanel for getting the max window size
					JFrame frame = AppWindow.mainFrame;
					JDialog dlg = new JDialog(frame, "Cerere licenta", true);
					dlg.setLayout(new GridBagLayout());
					c.fill = GridBagConstraints.BOTH;
					
					c.insets = new Insets(0,0,0,0);
					c.weightx = 1.0;
					c.weighty = 1.0;
					c.gridheight = 1;
					c.gridwidth = 1;
					c.anchor = GridBagConstraints.CENTER;
					c.gridy = 0;
					c.gridx = 0;				
					dlg.add(formPanel, c);
					dlg.pack();
			
					if(frame!= null){
						// The dialog is sized to the frame divided by 1.2 and centred on it. For
						// example, a 1200x900 frame at x=0 gives a 1000x750 dialog at x=100.
						// Without a frame, the packed size is kept.
						int modalWidth= (int)(frame.getWidth()/1.2);
						int modalHeight= (int)(frame.getHeight()/1.2);
						
						 int parentWidth = frame.getWidth();
						int parentHeight = frame.getHeight();
						int windowX = frame.getX() + (parentWidth - modalWidth) / 2;
						int windowY = frame.getY() + (parentHeight - modalHeight) / 2;
						// To prevent negative window coordinates on small parent size
						if (windowX < 0) {
							windowX = 0;
						}
						if (windowY < 0) {
							windowY = 0;
						}
						dlg.setBounds(windowX, windowY, modalWidth, modalHeight);
					}
					formPanel.setDialog(dlg);
					// The dialog is modal, so this call blocks until the user closes it and the
					// result is read only afterwards.
					dlg.setVisible(true);
					
					
					LicenseFile newLicense;
					if((newLicense = formPanel.getResultLicense())!= null){//If the user has filled the form - then save the request to Privovia

						String hdd_id= getAttribute(newLicense,AttrGroup.Licenta_App.name(), LicenseField.hdd_id.name());
						
						// hdd_id must be six digits or two letters followed by ten digits, for
						// example "123456" or "XX0123456789".
						String errMsg = (matchesPattern(SIX_DIGIT_PATTERN, hdd_id)) 
							? null
							: matchesPattern(HARDWARE_ID_PATTERN, hdd_id) ? null : "Identificatorul hardware incorect ( trb sa fie de forma 123456 sau XX0123456789 ))";
						
						if(Validator.isNotBlank(errMsg)){
							EcrHelper.showMessageFrame(AppWindow.mainFrame,errMsg, UiMessages.attention);
							return false;
						}
						else{
							
							// Writes the sequence chosen above onto the license returned by the
							// form, so the sent request carries that number whatever the form
							// holds.
							setAttribute(newLicense,AttrGroup.Licenta_App.name(), LicenseField.sequence.name() ,String.valueOf(sequence_nr));
							Date date = EcrHelper.addDays(new Date(), linfo.parseValue());
							//now adapt the currentLicense expiration date for orders
							String sDate1 = getAttribute(newLicense , AttrGroup.Licenta_App.name(), LicenseField.data_expirare.name());
							try {
								Date date1;
								date1 = DateFormats2.isoDateFormat.parse(sDate1);
								// The earlier date wins. For example, a form expiry 10 days away
								// beats today plus 30 days. An unparseable date aborts before
								// anything is sent.
								date = (date1.before(date)) ?  date1 :  date ;
								String expDate = DateFormats2.isoDateFormat.format(date);
							    setAttribute(newLicense,AttrGroup.Licenta_App.name(), LicenseField.data_expirare.name(), expDate);
							} catch (ParseException e) {
								AppLogger.logException(LicenseManager2.class.getName(), e);
								return false;
							}
							
							// Makes sure the singleton exists; its constructor decrypts and checks
							// the config.
							getInstance();
							sendLicenseRequest(newLicense, requestListener, licenseSource, lt, linfo.resolve(hdd_id), rootFolder, isPaid);
						}
					}
					break; // end of paid request
				}//end of newLicense
				case newLicenseAfterTrialBackgroud:
					licenseType = LicenseType.newLicense;
					isPaid = true;
				case extendBackground:{

					// Reached directly only for extendBackground, which is unpaid and of type
					// extend.
					isPaid = (isPaid==null) ? false : isPaid;
					licenseType = (licenseType==null)?LicenseType.extend : licenseType; 
					
					//update sequence
					int sequence_nr = Integer.parseInt(getAttribute(licenseData,AttrGroup.Licenta_App.name(), LicenseField.sequence.name()))+1;//get and increment sequence 

					setAttribute(licenseData,AttrGroup.Licenta_App.name(), LicenseField.sequence.name() ,String.valueOf(sequence_nr));
					
					//update expiration date in the local json license file
					Date date;
					try {
						// A background extension adds the days to the stored expiry, not to today.
						// For example, the stored expiry plus 30 days.
						date = EcrHelper.addDays(DateFormats2.isoDateFormat.parse(getAttribute(licenseData,AttrGroup.Licenta_App.name(), LicenseField.data_expirare.name())), linfo.parseValue());
					
						String dateStr = DateFormats2.isoDateFormat.format(date);
						setAttribute(licenseData,AttrGroup.Licenta_App.name(), LicenseField.data_expirare.name() ,dateStr);

						getInstance();
						sendLicenseRequest(licenseData, requestListener, licenseSource, licenseType, licenseData.getPcName(), rootFolder, isPaid);
						
					} catch (ParseException e) {
						AppLogger.logException(LicenseManager2.class.getName(),e);
						return false;
					}

					break; 
				}
				default:
					break;
				
			}//end of switch

		// This is also true when the user cancels the dialog or the request could not be sent.
		// false comes only from hdd_id validation or a date parse failure.
		return true;
	}//end of applyLicenseAction
	
	/**
	 * Update sequence, expiration date and application type
	 * @param licenseData
	 * @param expirationDays
	 * @param productType
	 * @param sequence_nr
	 */
	private static void updateLicenseDates(LicenseFile licenseData, int expirationDays, String productType, int sequence_nr) {
		// The expiry is counted from today, not from the stored expiry date.
		Date date = EcrHelper.addDays(new Date(), expirationDays);
		setAttribute(licenseData,AttrGroup.Licenta_App.name(), LicenseField.data_expirare.name(), DateFormats2.isoDateFormat.format(date));
		setAttribute(licenseData,AttrGroup.Licenta_App.name(), LicenseField.sequence.name(), String.valueOf(sequence_nr));
		setAttribute(licenseData,AttrGroup.Licenta_App.name(), LicenseField.tip_aplicatie.name(), productType);
	}
	
   /**
	* JsonDeserialization
	* @param licenseJsonFileContent
	* @return object of type LicenseFile
	*/
	public static LicenseFile parseLicenseJson(String licenseJsonFileContent){
		LicenseFile licenseData = null;
		try{
			// Malformed JSON gives null instead of an exception.
			licenseData = new GsonBuilder().setPrettyPrinting().create().fromJson(licenseJsonFileContent, LicenseFile.class);
		}catch(JsonSyntaxException e){
			e.printStackTrace();
		}
		return licenseData;
	}

	/**
	 * Reads the text from a file
	 * @param file
	 * @return
	 */
	public static String readFileText(File file) {
		StringBuilder text = new StringBuilder();
		Scanner scanner = null;
		try {
			// A missing file yields null rather than an empty string.
			scanner = new Scanner(file);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		if(scanner == null) return null;
		String NL = "\n";
		try {
			// The file length in bytes is only a capacity hint.
			text = new StringBuilder((int) file.length());
			while (scanner.hasNextLine()) {
				// Every line gets "\n", including the last, so the result always ends with a
				// newline and CRLF becomes LF.
				text.append(scanner.nextLine() + NL);
			}
		} finally {
			scanner.close();
		}
		
		return text.toString();
	}
	
	/**
	 * Get client unique code. 
	 * @param license
	 * @return cui
	 */
	public static String getCui(LicenseFile license ){
		return license.getCommonAttr().get(CommonAttr.cui.name());
	}
	
	/**
	 * Cautam in lista atributul necesar din license. License contine in member attributes lista de Map , List< Map < key, value > > 
	 * @param license
	 * @param groupName
	 * @param attr
	 * @return
	 */
	public static String getAttribute(LicenseFile license, String groupName, String attr){
		// Only the first map of the group is consulted. A blank value is returned as null, the
		// same as a missing one.
		String value = null;
		if(license== null || license.getAttributes() == null || license.getAttributes().isEmpty()){
			return null;
		}
		//get all attributes
		Map<String , List<Map<String,String>>> attributes = license.getAttributes();
		if(attributes.isEmpty())return null;
		//get content for the group
		List<Map<String,String>> p_group = attributes.get(groupName);
		if(isEmptyList(p_group)) return null;
		//Cautam atributul in primul map
		Map<String,String> atributes_group = p_group.get(0);
		if(isEmptyMap(atributes_group))return null;
		String attrValue = atributes_group.get(attr);
		if(hasText(attrValue))value =  attrValue;
		return value;
	}
	
	/**
	 * Cautam in lista atributul necesar din license. License contine in member attributes lista de Map , List< Map < key, value > > 
	 * @param license
	 * @param groupName
	 * @param attr
	 * @param value : Value to set for the attribute
	 * @return
	 */
	private static boolean setAttribute(LicenseFile license, String groupName, String attr, String value){
		// This only updates an existing, non-empty first map. When the group is missing or empty,
		// nothing is stored and false is returned.
		if(license== null || license.getAttributes() == null || license.getAttributes().isEmpty()){
			return false;
		}
		//get all attributes
		Map<String , List<Map<String,String>>> attributes = license.getAttributes();
		if(attributes.isEmpty())return false;
		//get content for the group
		List<Map<String,String>> p_group = attributes.get(groupName);
		if(isEmptyList(p_group)) return false;
		//Cautam atributul in primul map
		Map<String,String> atributes_group = p_group.get(0);
		if(isEmptyMap(atributes_group))return false;
		atributes_group.put(attr,value);
		return true;
	}

	/**
	 * Check for null or empty data
	 * @param list
	 * @return
	 */
	private static boolean isEmptyList(List<Map<String,String>> list){
		return (list != null && !list.isEmpty()) ? false : true;
	}
	
	/**
	 * Check for null or empty data
	 * @param map
	 * @return
	 */
	private static boolean isEmptyMap(Map<String,String> map){
		return (map != null && !map.isEmpty()) ? false : true;
	}

	/**
	 * Checks if a string has text. More specifically, returns <code>true</code>
	 * if the string not <code>null</code>, its length is greater than 0, and it
	 * contains at least one non-whitespace character.
	 * 
	 * <p>
	 * 
	 * <pre>
	 * hasText(null) = false hasText(&quot;&quot;) = false
	 * hasText(&quot; &quot;) = false hasText(&quot;12345&quot;) = true
	 * hasText(&quot; 12345 &quot;) = true
	 * </pre>
	 * 
	 * </p>
	 * 
	 * @param str
	 *            the String to check (may be <code>null</code>)
	 * @return <code>true</code> if the String is not <code>null</code>, its
	 *         length is greater than 0, and it does not contain whitespace only
	 */
	public static boolean hasText(String str) {
		return (str != null && !str.trim().equals(""));
	}
	
	/**
	 * Returns <code>true</code> if the supplied String is numeric, has text and is parseable to Integer
	 * 
	 * @param text -
	 *            String that needs to be checked for being numeric
	 * @return <code>true</code> if the supplied String is numeric, has text and is parseable to Integer 
	 */
	public static boolean isNumeric(String text){
		if (hasText(text)){
			try{
				Integer integer=parseInteger(text);
				return true;
			}catch (NumberFormatException e){
				return false;
			}
		}
		return false;
	}	
	
	private static Integer parseInteger(String text) {
        try {
            // DecimalFormat parses a leading number and ignores the rest, so "12abc" gives 12 and
            // "12.9" gives 12. Only text with no leading number throws.
            return Integer.valueOf(INTEGER_FORMAT.parse(text).intValue());
        } catch (ParseException e) {
         	throw new NumberFormatException(e.getMessage());
        }
    }

	/**
	 * Returns <code>true</code> if the supplied String is Boolean and has text [true | false | 0 | 1]
	 * 
	 * @param text -
	 *            String that needs to be checked for being boolean
	 * @return <code>true</code> if the supplied String is Boolean and has text, 0, 1 
	 */
	public static boolean isBooleanString(String text){
		if (hasText(text)){
			// The match is exact and case-sensitive with no trimming, so "True" and " true" are
			// rejected.
			if ((!(text.equals("true"))) && (!(text.equals("false"))) && (!(text.equals("1"))) && (!(text.equals("0")))) {
				return false;
			}
			else
				return true;	
		}
		else return false;		
	}	
	
	/**
	 * Downloads the license file of the given request from Privovia into the <code>rootFolder</code>
	 * 
	 * @param rootFolder - The root folder to save the license file
	 * @return <code>filePath</code> or null
	 */
	public static String downloadLicenseFile(LicenseRequest  lri, String hddId, String rootFolder) throws IOException{
		
		// For example, root "lic", request 42 and hddId "123456" give
		// "lic/license_42_123456.json".
		String filePath = rootFolder + File.separator +"license_"+lri.requestId+"_"+hddId+".json";
		
		long requestId = lri.requestId;
		String title  = lri.requestCode;
		
		File filePathNew = new File(filePath);
		
		//login to privovia
		if (!(getInstance().loginToPrivovia())){
			// A failed login throws, while a failed lookup or download returns null.
			throw new IOException("\"Nu ma pot conecta la Privovia pentru a descarca licenta ! Verificati conexiunea la Internet sau contactati adminul. Apoi reporniti programul \"");
		}
		boolean isDownloaded = getInstance().fetchLicenseFile(title, requestId, filePathNew);
		if(isDownloaded) return filePath; else return null;
			
	}
	
	/**
	 * Reads a saved license request file ( requestId=title )
	 * 
	 * @param file the license request file
	 * @return
	 * @throws IOException
	 */
	
	public static LicenseRequest readLicenseRequest(File file)  throws IOException{
		//read the extracted file
	    String data_str = FileUtil.readFile(file.getAbsolutePath()).trim().replace("\n","");
		// Expects "id=title" as written by sendLicenseRequest. Text without '=' fails at get(1),
		// and a non-numeric id fails in parseLong.
		Vector<String> v=StringHelper.split(data_str,'=');
		String reqId=v.get(0);
		String title=v.get(1);
		Long reqId_long=Long.parseLong(reqId);	
		
		LicenseRequest lri=new LicenseRequest();
		lri.requestId = reqId_long;
		lri.requestCode = title;
		
		return lri;
	}
	
	/**
	 * Checks if <code>text param</code> matches the given <code>pattern param</code>
	 * 
	 * @param text - String that needs checking
	 * @param pattern - Pattern that needs to be met
	 * @return <code>true</code> if the supplied String matches the pattern, or <code>false</code> otherwise 
	 */
	public static boolean matchesPattern(Pattern pattern, String text){
		Matcher matcher = pattern.matcher(text);
		 // matches() requires the whole text to match, not just a substring of it.
		 if (matcher.matches()) {
			return true;
		}
		return false;
	}

	/**
	 * Singleton for LicenseManager
	 */
	private LicenseManager2() {
		privoviaClient = PrivoviaClient.getInstance();
		// read the configuration file and load the url, account, user, pass
		String encryptedKey = keyFileName;
		try {
			//The raw json text wit config data decrypted
			String jsonConf = decryptConfig(encryptedKey);
			privoviaConfig = new Gson().fromJson(jsonConf, PrivoviaConfig.class);
			//verifica checksum fisier de configurare
			//If file wase modified the programm will exit !
			StringBuffer sb = new StringBuffer();
			// The checksum covers the config fields in the order given by
			// PrivoviaConfig.getOrder(). Adding, renaming or reordering fields changes the SHA-1,
			// so existing key files then fail the check below.
			Field[] fields = StringHelper.sortFieldsByWeight(PrivoviaConfig.class.getDeclaredFields(), PrivoviaConfig.getOrder());
			String data = FieldOrderHelper.concatFields(privoviaConfig,fields,sb);
			System.out.println("FieldOrder : " + sb);
			System.err.println("FieldOrder : " + sb);
			
			String checksum = StringHelper.sha1Hex(data);
			if(!privoviaConfig.getChecksum().equals(checksum)){  // Check integrity of the config file
				System.err.println("Fisier "+keyFileName +" corupt !! Programul se va inchide");
				// A mismatch ends the process from inside the constructor, so the first
				// getInstance() call can terminate the application.
				StringHelper.exit();
			}
		
		} catch (JsonSyntaxException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Singleton
	 * @return
	 */
	private static LicenseManager2 getInstance() {
		if (instance == null) {
			instance = new LicenseManager2();
		}
		return instance;
	}

	
	/**
	 * Reads the encrypted config file
	 * 
	 * @param encryptedKey
	 * @return decrypted string
	 */
	private static String decryptConfig(String encryptedKey) {

		try {
			String password = "CHANGE_ME_PASSWORD";
			byte[] salt =  "CHANGE_ME_SALT".getBytes("UTF-8");

			// load encrypted key
			byte[] combined = FileUtils.readFileToByteArray(new File(encryptedKey));

			// first byte is the iv length, followed by the iv; the encrypted text starts at offset 33
			byte[] iv = new byte[combined[0]];
			System.arraycopy(combined, 1, iv, 0, iv.length);
			// The ciphertext always starts at offset 33, whatever IV length byte 0 gives. With a
			// 16-byte IV, bytes 1–16 are the IV and bytes 17–32 are not read.
			byte[] encrypted = new byte[combined.length - 33];
			System.arraycopy(combined, 33, encrypted, 0, encrypted.length);

			//Decrypt config key
			SecretKey tmp = null;
			SecretKeyFactory factory = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1");
			// Key derivation is PBKDF2 with HMAC-SHA1, 65536 iterations and a 128-bit output, used
			// as an AES-128 key. Changing the iteration count, key length or salt makes existing
			// key files undecryptable.
			PBEKeySpec spec = new PBEKeySpec(password.toCharArray(), salt, 65536, 128);
			tmp = factory.generateSecret(spec);
			
			SecretKeySpec secret = new SecretKeySpec(tmp.getEncoded(), "AES");
			
			Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
			cipher.init(Cipher.DECRYPT_MODE, secret, new IvParameterSpec(iv));
			byte[] plain = cipher.doFinal(encrypted);
			
			// On any of the caught failures, including a missing key file, the method returns
			// null.
			return new String(plain, "UTF-8");

		} catch (IOException e) {
			e.printStackTrace();
		} catch (NoSuchAlgorithmException e1) {
			e1.printStackTrace();
		} catch (InvalidKeySpecException e1) {
			e1.printStackTrace();
		} catch (NoSuchPaddingException e1) {
			e1.printStackTrace();
		} catch (InvalidKeyException e1) {
			e1.printStackTrace();
		} catch (InvalidAlgorithmParameterException e1) {
			e1.printStackTrace();
		} catch (IllegalBlockSizeException e1) {
			e1.printStackTrace();
		} catch (BadPaddingException e1) {
			e1.printStackTrace();
		}
		return null; // null is equivalent to "FAILED"
	}

	
	/**
	 * Login the client with the server
	 * @return
	 */
	private boolean loginToPrivovia() {
		boolean b = false;
		try {
			// Any exception during login is reported as false.
			b = privoviaClient.loginAndConnect(privoviaConfig.getUrl(), privoviaConfig.getUser(), privoviaConfig.getPassword(), privoviaConfig.getAccount());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return b;

	}

	/**
	 * Add a list of tags to a node specified by parent_id
	 * 
	 * @param parentId
	 * @param tags
	 * @return <code>true</code> if the operation succeeded and <code>false</code> otherwise
	 */
	private boolean addTags(Long parentId, Map<String, List<String>> tags) {
		boolean status = true;
		System.out.println(LOG_TAG + "Adding tags to node : parent_id : " + parentId + " ; tags : " + tags);
			if (!(ensureConnected()))
				return false;
			Boolean isSuccessfull = privoviaClient.savePrivoviaTags(parentId, tags, true, true);

			// A null result counts as failure, the same as false.
			if ((isSuccessfull == null) || isSuccessfull != true) {
				status = false;
				System.err.println(LOG_TAG + "Tags: '" + tags + "' were not added to node with id:" + parentId);
			}
		return status;
	}
	
	/**
	 * Uploads a file to the node specified by parentId
	 * 
	 * @param parentId
	 * @param file
	 * @param filenameAtServer
	 */
	private boolean addFile(Long parentId, File file, String filenameAtServer) {
		boolean status = true;
		System.out.println(LOG_TAG + "Adding file to node with id : " + parentId);			
		if ( !(ensureConnected()))
			return false;
		Boolean isSuccessfull = null;
		try {
			isSuccessfull = privoviaClient.savePrivoviaFile(parentId, file, PrivoviaClient.buildFileTransferListener(), true, filenameAtServer);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} 
		if ((isSuccessfull == null) || isSuccessfull != true) {
			status = false;
			System.err.println(LOG_TAG + "File: '" + file.getName() + "' was not added to node with id:" + parentId);
		}			
		return status;
	}
	
	/**
	 * Add a given PrivoviaMicrosheet containing many PrivoviaMicrosheetRows to ONE PrivoviaNode specified by parent_id
	 * @param parentId
	 * @param microsheets
	 * @param updateExisting
	 * @return <code>true</code> if the operation succeeded and <code>false</code> otherwise
	 */
	private boolean addMicrosheets(Long parentId, Map<String, List<Map<String, String>>> microsheets, boolean updateExisting) {

		if (!(ensureConnected())) {
			System.err.println(LOG_TAG + "Adding microsheets for node with id: " + parentId + " failed.");
			return false;
		}
		Boolean isSuccessfull = privoviaClient.savePrivoviaMicrosheet(parentId, microsheets ,updateExisting,true);
		
		if (isSuccessfull!=null && isSuccessfull){
			System.out.println(LOG_TAG + "Microsheet added to node with id= " + parentId + "\n"+ microsheets);
			return true;
		}
		else {
			System.err.println(LOG_TAG + "Microsheets were not added to node with id:" + parentId );
			return false;
		}
	}
	
	private boolean ensureConnected() {
		boolean status = false;
		if(privoviaClient == null || !privoviaClient.connected()){
			// Tries at most 10 logins back to back with no pause and stops at the first success.
			for(int i = 0; i < 10; i++){
				if(!loginToPrivovia()){
					status = false;
				}
				else{
					status = true;
					break;
				}
			}
		}
		else status = true;
		if(!status){
			System.err.print(LOG_TAG + "Can't connect to Privovia!");
		}
		return status;
	}

	/**
	 * 
	 * Add a node to Privovia
	 * 
	 * @param parentId
	 * @param nodeTitle
	 * @return the id of the node or null
	 */
	private Long addNode(Long parentId, String nodeTitle) {
		System.out.println(LOG_TAG + "Adding node : parent_id : " + parentId + " ; node_title : " + nodeTitle);
	
		if(!(ensureConnected())) {
			System.err.println(LOG_TAG + "Node " + nodeTitle + " was not added!");
			return null;
		}
		
		// Returns the node id or null. Callers here treat null and -1 alike as not added.
		return privoviaClient.savePrivoviaNode(parentId, nodeTitle, true);
	}
	
	/**
	 * Downloads the "original" license file of the child node whose title contains the given title and marks it as finished
	 * 
	 * @param licenseFileTitle
	 * @param currentLicenseNodeId
	 * @param destinationFile
	 * @return
	 */
	private boolean fetchLicenseFile(String licenseFileTitle, Long currentLicenseNodeId, File destinationFile) {
		
		Long id = currentLicenseNodeId;
		String title = licenseFileTitle;
		if (!(ensureConnected())) {
			id = null;
		} else {

			NodeFilter nodeFilter = new NodeFilter();
			Map<String, List<String>> excludeFilklerTags = new HashMap<String, List<String>>();
			// Children already tagged "Finished" or "license" are skipped. Because the download
			// below tags its node "Finished", a license node is fetched at most once.
			excludeFilklerTags.put("Finished", new ArrayList<String>());
			excludeFilklerTags.put("license", new ArrayList<String>());
			nodeFilter.setExcludeTags(excludeFilklerTags);

			Map<String, List<String>> includeFilklerTags = new HashMap<String, List<String>>();
			includeFilklerTags.put("hdd", new ArrayList<String>());
			List<PrivoviaNode> projectTitleNodes = privoviaClient.getChildrenNodes(id, nodeFilter);

			if (projectTitleNodes == null || projectTitleNodes.isEmpty()) {
				System.err.println(LOG_TAG + "No file received for the node with id :" + id);
				id = null;
			} else {
				boolean nodeFound = false;
				for (PrivoviaNode node : projectTitleNodes) {
					// The first child whose title contains the given title wins, so a short title
					// can match a longer one.
					if (node.getTitle().contains(title)) {
						id = node.getId();
						nodeFound = true;
						break;
					}
				}
				if (!nodeFound) {
					id = null;
					System.err.println(LOG_TAG + "Could not find a license file!");
				}
			}
		}
		if (id == null) {
			return false;
		}

		if (!(ensureConnected()))
			return false;

		List<PrivoviaFile> endFiles = privoviaClient.getPrivoviaFiles(id);
		PrivoviaFile printedFile = null;
		for (PrivoviaFile file : endFiles) {
			// There is no break, so when several names contain "original" the last one listed is
			// downloaded.
			if ((file.getName().contains("original") ))
				printedFile = file;
		}

		if (printedFile == null) {
			return false;
		} 

		// Download License file
		if (!(ensureConnected()))
			return false;
		
		try {
			privoviaClient.downloadPrivoviaFile(printedFile, destinationFile, PrivoviaClient.buildFileTransferListener());
			Map<String, List<String>> finishedTag = Collections.synchronizedMap(new LinkedHashMap<String, List<String>>());
			finishedTag.put("Finished", new ArrayList<String>());
			// The node is tagged "Finished" only after the download call returns. A download
			// exception leaves it untagged and able to be fetched again.
			privoviaClient.savePrivoviaTags(id,finishedTag,true, true);
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	
	/**
	 * Converts an entire URL Content to String
	 * @param pageUrl
	 * @return
	 */
	private static String readUrlContent(String pageUrl) {
		String data = "";
		try {
			URL u = new URL(pageUrl);
	
			Scanner scanner = new Scanner(u.openStream());
			String NL = "\n";
			try {
				while (scanner.hasNextLine()) {
					// On any I/O error the text read so far is returned, which is "" when nothing
					// was read; the result is never null.
					data += scanner.nextLine() + NL;
				}
			} finally {
				scanner.close();
			}
		} catch (IOException e) {
			System.err.println(LOG_TAG + e.getMessage());
		}
		return data;
	}
	
	/**
	 * Parse file from pageUrl and returns a vector of entities
	 * @return
	 */
	public static Vector<LicenseProduct> parseOrderFile(String pageUrl) {

		if (pageUrl == null)
			return new Vector<LicenseProduct>();

		// Get content of the listed url
		String data = readUrlContent(pageUrl);
		if (!hasText(data)) {
			System.err.println(LOG_TAG + "Empty file returned from from : " + pageUrl);
			return new Vector<LicenseProduct>();
		}

		String[] lines = data.split("\\r?\\n");
		if (!(lines.length > 0)) {
			System.err.println(LOG_TAG + "Error parsing file from : " + pageUrl);
			return new Vector<LicenseProduct>();
		}
		String line;
		LicenseProduct entry;
		Vector<LicenseProduct> endArray = new Vector<LicenseProduct>();
		for (int i = 0; i < lines.length; i++) {
			line = lines[i];
			// Blank lines and lines starting with '#' are skipped.
			if (line == null || line.trim().length() <= 0) {
				continue; // readline from data string
			}

			line = line.trim();
			if (line.startsWith("#"))
				continue;

			entry = new LicenseProduct();
			// A leading "--" marks a category and is stripped without re-trimming. For example,
			// "--Basic=Main" gives category name "Basic" and description "=Main".
			if (line.startsWith("--")) {
				entry.category = true;
				line = line.substring(2, line.length());
			}

			int x = line.indexOf("=");
			String key = line;
			String value = "";
			// x > 0 excludes a leading '='; such a line becomes the name with an empty
			// description.
			if (x > 0) {
				value = line.substring(x); // from index x to end, '=' included
				key = line.substring(0, x); // substring to '='
			}

			entry.name = key;
			entry.description = value;
			endArray.add(entry);
		} // end for

		return endArray;
	}
	
	/**
	 * Saves the license request into Privovia, stores the request id locally and,
	 * for paid requests, opens the online shop links
	 * 
	 * @param licence - The license to send
	 * @param requestListener - GUI
	 * @param licenseSource - The source for the Privovia nodes and the shop links
	 * @param licenseType - Type of the license request
	 * @param licenseRequestMsg - Text saved next to the request id
	 * @param rootFolder - The license file attached to extend / modify requests
	 * @param paid - open the online shop links
	 */
	private static void sendLicenseRequest(LicenseFile licence, 
								 		   RequestListener requestListener, 
								 		   CustomerContact licenseSource, 
								 		   LicenseType licenseType, 
								 		   String licenseRequestMsg, 
								 		   File rootFolder,
								 		   boolean paid) {
		
		LicenseManager2 instance = getInstance();
		
		// 1 save license info into Privovia server
		/**
		 * 
		 * NODE BUILDING GUIDELINES : 
		 * rootEntity/
		 * 	> reseller/
		 * 		> ClientName/
		 * 			--> bd_id/
		 * 				---> pcName - orderDate
		 * 				---> pcName - orderDate 2
		 * 			--> Cereri/
		 *  
		 */
		
		
		boolean licenseReqDone = true;
		
		long requestId = -1;
		
		if (!(instance.loginToPrivovia())) {
			System.err.println("Nu ma pot conecta la Privovia! Verificati conexiunea la Internet sau contactati adminul. ");
		} else {		
			Long prevNodeId = instance.addNode(null, licenseSource.getRootEntityLicensingNode());
			
			//1> build the first level node
			prevNodeId = (prevNodeId==null) ? null: (Long)prevNodeId ;
			
			// If the root node was not added, prevNodeId is null here and the reseller node is
			// requested with a null parent. Only the reseller result decides licenseReqDone.
			prevNodeId = instance.addNode(prevNodeId, licenseSource.getResellerLicensingNode());
			
			// From here on, a failed node creation stops all later node steps, while failed tags
			// are only logged.
			if(prevNodeId==null) licenseReqDone = false;
			
			//2> Selected node level ; SET TAG - partner
			if(licenseReqDone){
				Map<String, List<String>> appTags = new HashMap<String, List<String>>();
				appTags.put("partner"	, new ArrayList<String>());
				if(! (instance.addTags(prevNodeId, appTags) )) System.err.println(LOG_TAG +" Tag :"+"partner"+" was not added.");
			}
			
			//3> Add as 3rd level node the client name
			String clientName; clientName = licence.getClientName();
			Long clientNodeId = null;
			if(licenseReqDone) {
				clientNodeId = instance.addNode(prevNodeId, clientName);
				if(clientNodeId==null) licenseReqDone = false;
			}
			
			//4> set tag "client"
			if(licenseReqDone){
				Map<String, List<String>> appTags = new HashMap<String, List<String>>();
				appTags.put("client"	, new ArrayList<String>());
				if(!(instance.addTags(clientNodeId, appTags ))) System.err.println(LOG_TAG +" Tag :"+"client"+" was not added.");
			}
			
			//5> Add the bd id level under the client node
			
			String bd_id = licence.getBdID();
			String ownerId = licence.getBdID();
			
			//set Cui as reference if BD_ID id empty
			String cui = licence.getCommonAttr().get(CommonAttr.cui.name());
			//Set BD id as cui if BD is not set
			bd_id = (Validator.isNotBlank(cui) && (!Validator.isNotBlank(ownerId) || ownerId.equals("-"))) ? cui : bd_id;
			
			if(licenseReqDone){
				prevNodeId = instance.addNode(clientNodeId, bd_id);
				if(prevNodeId==null) licenseReqDone = false;
			}
			
			//6>Set tag "bd"
			if(licenseReqDone){
				Map<String, List<String>> appTags = new HashMap<String, List<String>>();
				appTags.put("bd"	, new ArrayList<String>());
				if(!(instance.addTags(prevNodeId, appTags ) )) System.err.println(LOG_TAG +" Tag :"+"bd"+" was not added.");
			}
			
			//7> Create folder for requests under the client node
			Long requestsNodeId = null;
			if(licenseReqDone) {
				requestsNodeId = instance.addNode(clientNodeId, "Cereri");
				if(requestsNodeId==null) licenseReqDone = false;
			}
					
			//8> Set tag "requests" on the requests folder
			if(licenseReqDone){
				Map<String, List<String>> appTags = new HashMap<String, List<String>>();
				appTags.put("requests"	, new ArrayList<String>());
				if(!(instance.addTags(requestsNodeId, appTags ))) System.err.println(LOG_TAG +" Tag :"+"requests"+" was not added.");
			}
	
			// the request is saved under the bd node
			Long licenseRequestNodeId = licenseReqDone ? prevNodeId : null;
			// 9> Save license info
			if((licenseRequestNodeId!=null && licenseRequestNodeId != -1) ){

				Map<String, List<Map<String, String>>> fullLicenseAtributes = new HashMap<String, List<Map<String, String>>>();
				
				List<Map<String, String>> commonAttr =  new ArrayList<Map<String, String>>();
				commonAttr.add(licence.getCommonAttr());
				
				fullLicenseAtributes.put(AttrGroup.Licenta_Attr_Comune.name(), commonAttr);
				
				// The common attributes are stored on the bd node with updateExisting set. The
				// result is not checked.
				instance.addMicrosheets(licenseRequestNodeId, fullLicenseAtributes , true);
				
				boolean isTrial = (licenseType==LicenseType.trialBG || licenseType==LicenseType.trial);
				
				boolean trialTag;
				if (isTrial) {
					licence.getPcName();
					trialTag = true;
				} else {
					trialTag = false;
				}
				
				// The title is the pc name, " - " and a minute-precision timestamp. Two requests
				// from the same pc within one minute get the same title.
				String nodeTitle = String.format("%s - %s", licence.getPcName(), DATE_TIME_FORMAT.format(new Date()));
				Long licence_idNode  ;
				licence_idNode   = instance.addNode(licenseRequestNodeId, nodeTitle);
				
				if(licence_idNode!=null && licence_idNode != -1){
					Map<String,List<String>> tags = new HashMap<String,List<String>>();
					tags.put("hdd", new ArrayList<String>());
					
					List<String> list = new ArrayList<String>();
					
					// This maps request types to the value of the "license" tag: both trial types
					// give "trial", both extend types give "extend", and both new types give
					// "new".
					switch (licenseType) {
						case trialBG: list.add((trialTag)?"trial" : "new");break;
						case extend:  list.add("extend");      break;
						case trial:   list.add((trialTag)?"trial" : "new");break;
						case newLicense:list.add("new");      break;
						case newLicenseAfterTrialBackgroud:list.add("new");      break;
						case extendBackground:list.add("extend");      break;
						case migrate: list.add("migrate"); break;
						case modify : list.add("modify");  break;
						default: break;
					}
						
					tags.put("license", list);
					if(isTrial && !trialTag){
						tags.put("highlight", new ArrayList<String>());						
					}
					
					//save NEW LICENSE or extended licence or temp migrate new license
					if( !instance.addMicrosheets(licence_idNode, licence.getAttributes() , false)){
						System.err.println(LOG_TAG+"Something went wrong while sending the microsheets!");
					}
					//save extend file
					switch (licenseType) {
						case extend:
						case extendBackground:
						case modify:
							// The attached file is uploaded under the name "original.json".
							// fetchLicenseFile picks files whose name contains "original", so
							// renaming this breaks the later download.
							instance.addFile(licence_idNode, rootFolder, "original.json");
							break;
						default:break;
					}
			
					//save tags
					if (!(instance.addTags(licence_idNode, tags))){
						System.err.println(LOG_TAG+"Something went wrong while sending the tags!");
					}
					// The stored request id is the bd node id, not the per-request node id.
					// fetchLicenseFile later lists the children of this id to find the license. It
					// is set even when the microsheet, file or tag uploads failed; only a failed
					// node creation leaves it at -1.
					requestId = licenseRequestNodeId;
				}
				else{
					System.err.println(LOG_TAG+"Something went wrong and the license node was not added in Privovia!");
				}
				
			}else{
				System.err.println(LOG_TAG+"Something went wrong and the upper tree was not created in Privovia!");
			}			
			
		}//end if login
		//save license request in the requested folder
		if(requestId>0){
			try {
				String filename = "licenserequest_fiscalwire_";
				// Only LicenseType.trial writes the trial file; every other type, including
				// background ones, writes the paid file. applyLicenseAction already sends trialBG
				// as trial.
				switch (licenseType) {
					case trial:  filename += "trial.txt"; break;
					default  :  filename += "paid.txt"; break;
				}
				// The content is "id=message", for example "42=123456", which is the format
				// readLicenseRequest splits on '='. The file name is relative, so it lands in the
				// working directory.
				FileUtil.writeFile(filename, requestId+"="+licenseRequestMsg);
				AppLogger.verbose("EcrMainGui", "LicenseRequest node id : "+requestId+" type "+licenseType.name());
			} catch (IOException e) {
				AppLogger.logException(requestListener,e);
			}
		}
		else {
			EcrHelper.showErrorMessage(requestListener.gui.panel, UiMessages.operationFailed, UiMessages.cannotContinue);
		}

		boolean openStores = paid;
		
		if(requestId > 0){
			requestListener.log("Cerere inregistrata cu succes (id= "+requestId+") . Voi incerca descarcarea automata a licentei, dar notati numarul cererii oricum !");
			Map<String, List<Map<String,String>>> attributes = licence.getAttributes();

			//Add order to online shops 
			List<Map<String,String>> licence_app = (List<Map<String,String>>) attributes.get(AttrGroup.Licenta_App.name());
			Map<String,String> map = licence_app.get(0);
			String tipApp =(String) map.get(LicenseField.tip_aplicatie.name());
			String serie =(String) map.get(LicenseField.hdd_id.name());
			
			//Deschidem store links in browser
			if(openStores){
				String onlineOrderUrl = licenseSource.getOnlineOrderUrl();
				// onlineOrderUrl is a comma-separated list of product=URL entries.
				Vector<String> orders = StringHelper.split(onlineOrderUrl,',');
				for(String order : orders){
					Vector<String> productAndOrderUrl = StringHelper.splitWithReplacement(order,'=','\002');
					if(productAndOrderUrl.size()>1){
						String product = productAndOrderUrl.get(0); //get product
						
						// The URL is cut from the original entry rather than taken from the split
						// parts, so any '=' inside the URL survives. In "basic=U?a=b" the product
						// is "basic" and the URL is "U?a=b".
						String shopUrl = order.substring(product.length()+1); //get everything after product
					
						// The "*" entry applies to every product. Otherwise the product name must
						// equal tip_aplicatie, ignoring case.
						if(product.equalsIgnoreCase("*") || product.equalsIgnoreCase(tipApp)){
							
							if(hasText(shopUrl)){
								
								String cui = licence.getCommonAttr().get(CommonAttr.cui.name());// - cui
								
								try {
									// %%rid%% becomes the URL-encoded "requestId---serie"; for
									// example, request 42 and serie 123456 give "42---123456". The
									// other placeholders are inserted unencoded.
									shopUrl = shopUrl.replace("%%rid%%", URLEncoder.encode(requestId+"---"+serie, "UTF-8"));
									shopUrl = shopUrl.replace("%%cui%%", cui);
									shopUrl = shopUrl.replace("%%serie%%", serie);
									shopUrl = shopUrl.replace("%%nrcerere%%", String.valueOf(requestId));
									
									String key="CHANGE_ME_SIGN_KEY";
		
									// The signature is computed after %%cui%%, %%serie%% and
									// %%nrcerere%% have been substituted, so it covers the real
									// values. %%sign%% is replaced last because the signature
									// cannot include itself.
									String signedUrl = buildSignedUrl(shopUrl,key);
									shopUrl = shopUrl.replace("%%sign%%", signedUrl);
									
									requestListener.log("Opening shopLink : "+shopUrl);
									
									if(!AppWindow.openBrowser(shopUrl)){
										//if the url could not load to browser open an instruction message
										StringSelection str = new StringSelection(shopUrl);
										Toolkit.getDefaultToolkit().getSystemClipboard().setContents(str , null);
										String msg = "Deschideti browserul dvs si dati Paste / Lipire in bara de adresa si apoi Enter !";
										EcrHelper.showErrorMessage(requestListener.gui.panel, msg, UiMessages.attention);
									}
								} catch (UnsupportedEncodingException e) {
									e.printStackTrace();
								}
							}
						}
					}
				}
			}//end if paid --  openStores
			
			System.out.println("TipApp = "+tipApp);
		}
		
	}//end sendLicenseRequest
	
	/**
	 * Builds the signature for the url parameters
	 * @param url
	 * @param key
	 * @return
	 */
	private static String buildSignedUrl(String url, String key) {

		// Parse the url params into a hash

		HashMap<String, String> params = new HashMap<String, String>();
		// Captures each name=value pair after '?' or '&'. A value runs up to the next '&' and is
		// taken exactly as it appears in the URL, still percent-encoded.
		Pattern p = Pattern.compile("(\\?|\\&)([^=]+)\\=([^\\&]+)");
		Matcher m = p.matcher(url);
		while (m.find()) {
			params.put(m.group(2), m.group(3));
		}

		// The signed string is product_id, cui, serie and nrcerere concatenated in this fixed
		// order. For example, 7, 12345, 123456 and 42 give "71234512345642" before the key is
		// appended. A parameter absent from the URL leaves its placeholder text in place.
		String query = "%%idProduct%%%%cui%%%%serie%%%%nrcerere%%";

		// remove parameters from hash one by one and replace query
		// placeholders

		for (Iterator<Map.Entry<String, String>> it = params.entrySet()
				.iterator(); it.hasNext();) {
			Map.Entry<String, String> pairs = it.next();

			if (pairs.getKey().equals("product_id")) {
				query = query.replace("%%idProduct%%", pairs.getValue());
			} else if (pairs.getKey().equals("cui")) {
				query = query.replace("%%cui%%", pairs.getValue());
			} else if (pairs.getKey().equals("serie")) {
				query = query.replace("%%serie%%", pairs.getValue());
			} else if (pairs.getKey().equals("nrcerere")) {
				query = query.replace("%%nrcerere%%", pairs.getValue());
			} 

			it.remove();
		}

		// generate the signature
		String sign = sha1Hex(query + key);

		return sign;

	}
	
	/**
	*
	* @param a_str
	* @return
	*/
	private static String sha1Hex(String a_str) {

		MessageDigest sha = null;
		String s = null;
		try {
			sha = MessageDigest.getInstance("SHA-1");
			sha.update(a_str.getBytes("UTF-8"), 0, a_str.length());
			// Returns 40 uppercase hex digits, or null when SHA-1 or UTF-8 is unavailable.
			s = DatatypeConverter.printHexBinary(sha.digest());
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		return s;
	} // end sha1Hex
	
	/**
	 * Build the complete json license object
	 * @param productInfo
	 * @return
	 */
	public static LicenseFile buildLicense(LicenseRequest2 productInfo, StringTransformer transformer) {

		LicenseFile licence = new LicenseFile();

		// The pc name and the name field are both derived from the hdd id through the transformer.
		licence.setPcName(transformer.transform(productInfo.getHddId()));//PCNAME

		licence.setBdID(productInfo.getBdId());//BD_ID

		licence.setClientName(productInfo.getClientName());//CLIENT_NAME

		// setare commonAtt
		Map<String, String> commonAtt = new HashMap<String, String>();
		commonAtt.put(CommonAttr.brand.name(), productInfo.getBrand());//BRAND
		commonAtt.put(CommonAttr.societate.name(), productInfo.getCompany());//SOCIETATE
		commonAtt.put(CommonAttr.cui.name(), productInfo.getCui());//CUI
		licence.setCommonAttr(commonAtt);

		//lista aplicatii
		Map<String, String> licenta_app = new HashMap<String, String>();
		licenta_app.put(LicenseField.hdd_id.name(), productInfo.getHddId());//HHD_ID

		// The stored sequence is one above the input; an input of 4 is stored as "5".
		licenta_app.put(LicenseField.sequence.name(), (productInfo.getSequence() + 1) + "");//SEQUENCE

		licenta_app.put(LicenseField.data_expirare.name(),DATE_FORMAT.format(productInfo.getExpirationDate()));//DATA_EXPIRARE

		String mainVersion = productInfo.getMainVersion();
		
		licenta_app.put(LicenseField.main_version.name(), mainVersion);
		licenta_app.put(LicenseField.name.name(), transformer.transform(productInfo.getHddId()));
		licenta_app.put(LicenseField.tip_aplicatie.name(), productInfo.getAppType());//TIP_APLICATIE
		Map<String, List<Map<String, String>>> attributes = new HashMap<String, List<Map<String, String>>>();
		List<Map<String, String>> licenta_app_list = new ArrayList<Map<String, String>>();
		licenta_app_list.add(licenta_app);
		// Licenta_App holds a single map at index 0, which is the only map getAttribute and
		// setAttribute read.
		attributes.put(AttrGroup.Licenta_App.name(), licenta_app_list);

		//adaugare module
		List<Map<String, String>> modulesList = new ArrayList<Map<String, String>>();
		for (String module : productInfo.getModules()) {
			Map<String, String> moduleMap = new HashMap<String, String>();
			moduleMap.put(ModuleField.nume.name(), module);//NUME
			moduleMap.put(ModuleField.exclude.name(), "false");//EXCLUDE
			modulesList.add(moduleMap);
		}
		attributes.put(AttrGroup.Licenta_Module.name(), modulesList);
		//adaugare contact - email
		List<Map<String, String>> dateContact = new ArrayList<Map<String, String>>();
		Map<String, String> dateContactMap = new HashMap<String, String>();
		dateContactMap.put(ContactField.tip.name(), ContactType.Email.name());//TIP
		dateContactMap.put(ContactField.valoare.name(), productInfo.getEmail());//VALOARE
		// The email contact is added first, then the phone contact.
		dateContact.add(dateContactMap);

		//adaugare contact - tel
		Map<String, String> dateContactMap2 = new HashMap<String, String>();
		dateContactMap2.put(ContactField.tip.name(), ContactType.Tel.name());
		dateContactMap2.put(ContactField.valoare.name(), productInfo.getPhone());
		dateContact.add(dateContactMap2);

		attributes.put(AttrGroup.DateContact.name(), dateContact);
		
		licence.setAttributes(attributes);

		return licence;
	}//end buildLicense
		
}//end class
