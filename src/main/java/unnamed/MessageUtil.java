/*
 * Provides frame helpers. writeChecksum and verifyChecksum produce and check the four-byte
 * checksum, decodeStatus turns a reply's six trailing status bytes into a set of ErrorCode flags,
 * and writeLog saves a log text to a dated file. The byte constants are the frame and control
 * markers that EcrMessage writes and PacketReader matches.
 */
package unnamed;

import java.io.File;
import java.util.Date;
import java.util.EnumSet;

public class MessageUtil {		
    /**
     * Sums the unsigned bytes from index 1 to checksumPos-1, so the start byte is excluded and the
     * ENQ just before checksumPos is included. The short cast keeps the low 16 bits, and their
     * four nibbles are written as 48 plus the nibble (48..63), in the byte order
     * ByteUtil.shortToBytes returns.
     */
    public static void writeChecksum(byte[] message, int checksumPos)
    {
		int sum = 0;
		for (int i = 1; i < checksumPos; i++)
		{	
		    sum += ByteUtil.unsigned(message[i]);
		}
		byte[] sumBytes = ByteUtil.shortToBytes((short)sum);
		byte b1 = (byte)(48 + ByteUtil.highNibble(sumBytes[0]));
		byte b2 = (byte)(48 + ByteUtil.lowNibble(sumBytes[0]));
		byte b3 = (byte)(48 + ByteUtil.highNibble(sumBytes[1]));
		byte b4 = (byte)(48 + ByteUtil.lowNibble(sumBytes[1]));
		message[checksumPos] = b1;
		message[checksumPos + 1] = b2;
		message[checksumPos + 2] = b3;
		message[checksumPos + 3] = b4;
    }

    /**
     * Checks a frame stored without its start byte, so summing begins at index 0 and stops before
     * the four checksum bytes. The 16-bit sum is compared with those four bytes read through
     * ByteUtil.lowNibbleHex and parsed as one hex number.
     */
    public static boolean verifyChecksum(byte[] message, int length)
    {
    	int sum = 0;
		int dataLength = length - 4;
		for (int k = 0; k < dataLength; k++)
		{		
		    sum += ByteUtil.unsigned(message[k]);
		}
		sum &= 0xffff;
		String s1 = ByteUtil.lowNibbleHex(message[dataLength]);
		String s2 = ByteUtil.lowNibbleHex(message[(dataLength + 1)]);
		String s3 = ByteUtil.lowNibbleHex(message[(dataLength + 2)]);
		String s4 = ByteUtil.lowNibbleHex(message[(dataLength + 3)]);
		int received = Integer.parseInt(s1 + s2 + s3 + s4, 16);
		if (received == sum) {
		    return true;
		}
		return false;
    }

    
    /**
     * Reads the last six bytes of data as status bytes. Null data returns null, and any exception,
     * such as data shorter than six bytes, is printed and also returns null.
     */
    public static EnumSet<ErrorCode> decodeStatus(byte[] data) {
    	if (data == null) return null;
    	
    	try {
    		// NONE is a placeholder that is removed once any flag is found, so a reply with no
    		// flagged bits yields exactly {NONE}.
    		EnumSet<ErrorCode> errors = EnumSet.of(ErrorCode.NONE);
    		byte lastByteError = data[data.length - 6];
    		byte errorByte_2 = data[data.length - 5];
    		byte errorByte_3 = data[data.length - 4];
    		byte errorByte_4 = data[data.length - 3];
    		byte errorByte_5 = data[data.length - 2];
    		byte errorByte_6 = data[data.length - 1];
    		byte[] errorBytes = new byte[2 * 3];
    		errorBytes[0] = lastByteError;    		
    		errorBytes[1] = errorByte_2;    		
    		errorBytes[2] = errorByte_3;
    		errorBytes[3] = errorByte_4;
    		errorBytes[4] = errorByte_5;
    		errorBytes[5] = errorByte_6;
    		   
    		// first byte
    		addStatusFlags(lastByteError, errors, 
    				ErrorCode.GENERAL_ERROR,					 
					ErrorCode.PRINTING_MECHANISM_FAILURE,
					null,
		            ErrorCode.TIME_DATE_IS_NOT_SET,
		            ErrorCode.INVALID_COMMAND_CODE,
		            ErrorCode.SYNTAX_ERROR);
    		
    		// second byte
    		addStatusFlags(errorByte_2, errors,
    					ErrorCode.THREE_CONSECUTIVE_WRONG_PASSWORDS,
						null,
						null,
						ErrorCode.RAM_RESET,    			 
						ErrorCode.COMMAND_EXECUTION_IS_NOT_PERMITTED,
						ErrorCode.OVERFLOW);
    			
    		// third byte
    		addStatusFlags(errorByte_3, errors,    					
						ErrorCode.OPEN_NON_FISCAL_RECEIPT,
						ErrorCode.ELECTRONIC_JOURNAL_OVERFLOW,
						ErrorCode.OPEN_FISCAL_RECEIPT,						
						null, 						
						null,
						ErrorCode.PAPER_END);
    			
    		// fourth byte
    		addStatusFlags(errorByte_4, errors, null, null, null, null, null, null);
    			
    		// fifth byte
    		addStatusFlags(errorByte_5, errors,    					
						ErrorCode.GENERAL_FISCAL_FM_MEMORY_ERROR,
						ErrorCode.FULL_FISCAL_MEMORY,
						ErrorCode.LESS_THAN_60_FREE_RECORDS_IN_FM,
						 ErrorCode.ERROR_RECORD_IN_FM,
						null, 
						ErrorCode.ERROR_WHEN_RECORDING_IN_FM);
    			
    		// sixth byte
    		addStatusFlags(errorByte_6, errors,
						ErrorCode.ECR_IDENTIFICATION_NUMBER_IS_RECORDED_IN_FM,
						ErrorCode.VAT_RATES_ASSIGNED_AT_LEAST_ONCE,
						ErrorCode.ECR_IS_FISCALIZED,
						null, 						
						null,
						ErrorCode.THE_FM_SET_IN_READONLY_MODE);

    		if (errors.size() > 1) {
    			errors.remove(ErrorCode.NONE);
    		}    		
    		return errors;
    	} catch (Throwable syntaxError) {
    		syntaxError.printStackTrace();
    		return null;
    	}
	}

    /**
     * Arguments run from bit 5 down to bit 0. A null skips that bit, and bits 6 and 7 are never
     * recorded. For example, a third status byte of 0x21 (32 + 1) adds OPEN_NON_FISCAL_RECEIPT and
     * PAPER_END.
     */
    private static void addStatusFlags(byte flags, EnumSet<ErrorCode> errors, 
    								   ErrorCode bit5, ErrorCode bit4, ErrorCode bit3, ErrorCode bit2,
            						   ErrorCode bit1, ErrorCode bit0) { 
    	addFlagIf(flags, (byte) 1, bit0, errors);
    	addFlagIf(flags, (byte) 2, bit1, errors);
    	addFlagIf(flags, (byte) 4, bit2, errors);
    	addFlagIf(flags, (byte) 8, bit3, errors);
    	addFlagIf(flags, (byte) 16, bit4, errors);
    	addFlagIf(flags, (byte) 32, bit5, errors);
    	addFlagIf(flags, (byte) 64, null, errors);
    	addFlagIf(flags, (byte) -128, null, errors);
    }

    /**
     * Adds errorCode only when every bit of flagToCheck is set in flags.
     */
    private static void addFlagIf(byte flags, byte flagToCheck, ErrorCode errorCode, EnumSet<ErrorCode> errors) {    	
    	if (errorCode != null) {
    		if ((flags & flagToCheck) == flagToCheck) {
    			errors.add(errorCode); 
    		}    		
    	}   	
    }

	/**
	 * Names the file <minute timestamp>__<contentName>.log under logRoot and creates the folder
	 * first; failures are logged, not thrown.
	 */
	public static void writeLog(String logRoot, String contentName, Date d, String content) {
		String fileName = DateFormats2.fileDateMinuteFormat.format(d) + "__" + contentName + ".log";
		
		try {
			(new File(logRoot)).mkdirs();
			FileUtil.writeFile(logRoot + File.separator + fileName, content);
		} catch (Exception ex) {
			AppLogger.error(MessageUtil.class.getName(), ex.toString());
		}
	}

    public static final byte CONSTANT_NAK = 21;
    public static final byte CONSTANT_ETX = 3;
    public static final byte CONSTANT_ENQ = 5;
    public static final byte CONSTANT_STX = 1;
    public static final byte CONSTANT_SYN = 22;
}
