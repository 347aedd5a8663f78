/*
 * Holds one printer reply split into payload and status bytes, turns status bits into error,
 * warning and info messages, and maps the payload's leading command byte to a typed response
 * object. The two-argument constructor stores both arrays, marks the reply correct and runs
 * readStatus, which appends to three lists that are never cleared. buildResponse first calls
 * setFieldsForBuildResponse to fill cmd and the comma-split fields, then switches on cmd;
 * subclasses override these steps to change the framing. Within this class nakResponse, timeout
 * and crcError change only through their setters.
 */
package unnamed;

import java.util.Vector;

public class FiscalResponse extends PrinterCommand {

	/**
	 * Payload bytes; buildData copies them to the front of its buffer.
	 */
	protected byte[] data;

	/**
	 * Status bytes; readStatus indexes 0 to 5, so the array needs at least six entries.
	 */
	protected byte[] status;

	protected boolean nakResponse;

	protected boolean corectResponse;

	protected boolean timeout;

	/**
	 * readStatus appends here and to warnings and infos: a checked bit that is set adds its
	 * message to one of the three lists.
	 */
	protected Vector<ErrorMessage> errors = new Vector<ErrorMessage>();

	protected Vector<ErrorMessage> warnings = new Vector<ErrorMessage>();

	protected Vector<ErrorMessage> infos = new Vector<ErrorMessage>();

	/**
	 * Unsigned command code, 0-255, taken from the first payload byte by
	 * setFieldsForBuildResponse.
	 */
	protected int cmd;

	/**
	 * Payload after the command byte, decoded and split on commas; each response constructor reads
	 * these fields by index.
	 */
	protected String[] responseStringArray;

	protected byte[] responseArray;

	protected boolean crcError = false;

	{
		// Both constructors start with these flags false; only the two-argument one then sets
		// corectResponse.
		nakResponse = false;
		corectResponse = false;
		timeout = false;
	}

	public FiscalResponse(byte[] data, byte[] status) {

		this.data = data;
		this.status = status;
		// readStatus must run after status is stored, and an array shorter than six bytes makes it
		// throw.
		corectResponse = true;
		readStatus(status);
	}

	/**
	 * Leaves data and status null; buildData and readStatus fail until they are assigned.
	 */
	public FiscalResponse() {
	}

	@Override
	protected byte[] buildData() {
		// Buffer holds the payload, one byte of value 4, then status copied starting six bytes
		// from the end; with a six-byte status, 3 data bytes give a 10-byte buffer with 4 at index
		// 3 and status at 4-9.
		byte[] buffer = new byte[data.length + status.length + 1];
		System.arraycopy(data, 0, buffer, 0, data.length);
		buffer[data.length] = 4;
		System.arraycopy(status, 0, buffer, buffer.length - 6, status.length);
		return buffer;
	}

	protected void setFieldsForBuildResponse(byte[] data) {
		// The mask turns the signed byte into 0-255, so a code such as 0x80 matches its case label
		// instead of reading as -128.
		cmd = data[0] & 0xFF;

		// An empty array fails here with NegativeArraySizeException, so the payload must hold at
		// least the command byte.
		responseArray = new byte[data.length - 1];
		System.arraycopy(data, 1, responseArray, 0, data.length - 1);
		String responseString = PrinterUtils.bytesToString(responseArray);
		// With only the command byte the fields stay a zero-length array; otherwise split drops
		// trailing empty fields, so "A,1,," yields two entries.
		responseStringArray = new String[data.length - 1];
		if (data.length > 1)
			responseStringArray = responseString.split(",");
	}

	/**
	 * Fills cmd and the fields, then builds the response class that matches cmd and stamps its
	 * resultCode; an unknown code returns null, so callers must check for it.
	 */
	public Object buildResponse(byte[] data) {

		setFieldsForBuildResponse(data);

		switch (cmd) {

		case 0x26:
			CounterResponse counterResponse = new CounterResponse(responseStringArray);
			counterResponse.resultCode = 7;
			return counterResponse;
			
		case 0x30:
			StatusResponse statusResponse = new StatusResponse(responseStringArray);
			statusResponse.resultCode = 11;
			return statusResponse;
			
		case 0x27:
			IntegerValueResponse response = new IntegerValueResponse(responseStringArray);
			response.resultCode = 5;
			return response;
		case 0x31:
			TextResponse textResponse = new TextResponse(responseStringArray);
			textResponse.resultCode = 19;
			return textResponse;
		case 0x32:
			DailyStatusResponse dailyStatusResponse = new DailyStatusResponse(responseStringArray);
			dailyStatusResponse.resultCode = 9;
			return dailyStatusResponse;
		case 0x33:
			RateTableResponse rateTableResponse = new RateTableResponse(responseStringArray);
			rateTableResponse.resultCode = 12;
			return rateTableResponse;
			
		case 0x35:
			TotalResponse totalResponse = new TotalResponse(responseStringArray);
			totalResponse.resultCode = 13;
			return totalResponse;
		case 0x38:
			ErrorFlagResponse errorFlagResponse = new ErrorFlagResponse(responseStringArray);
			errorFlagResponse.resultCode = 10;
			return errorFlagResponse;
			 

		case 0x3c:
			OptionalStringResponse optionalStringResponse = new OptionalStringResponse(responseStringArray);
			optionalStringResponse.resultCode = 20;
			return optionalStringResponse;
		case 0x3e:
			DateTimeResponse dateTimeResponse = new DateTimeResponse(responseStringArray);
			dateTimeResponse.resultCode = 14;
			return dateTimeResponse;
		case 0x45:
			TaxRatesResponse2 taxRatesResponse2 = new TaxRatesResponse2(responseStringArray);
			taxRatesResponse2.resultCode = 1;
			return taxRatesResponse2;
		case 0x46:
			TaxRatesResponse taxRatesResponse = new TaxRatesResponse(responseStringArray);
			taxRatesResponse.resultCode = 6;
			return taxRatesResponse;

		case 0x67:
			RateMapResponse rateMapResponse = new RateMapResponse(responseStringArray);
			rateMapResponse.resultCode = 2;
			return rateMapResponse;
		case 0x5a:
			StatusResponse2 statusResponse2 = new StatusResponse2(responseStringArray);
			statusResponse2.resultCode = 15;
			return statusResponse2;
		case 0x6f:
			ByteValueResponse byteValueResponse = new ByteValueResponse(responseStringArray);
			byteValueResponse.resultCode = 8;
			return byteValueResponse;
		case 0x71:
			IntResponse intResponse = new IntResponse(responseStringArray);
			intResponse.resultCode = 3;
			return intResponse;
		case 0x63:
			DateResponse dateResponse = new DateResponse(responseStringArray);
			dateResponse.resultCode = 4;
			return dateResponse;
		case 0x64:
			ErrorResponse dataResponse =  new ErrorResponse(responseStringArray);
			dataResponse.resultCode = 18;
			return dataResponse;
		// 0x5e and 0x5f share one case; 0x64 above also builds an ErrorResponse but stamps
		// resultCode 18 instead of 17.
		case 0x5e:
		case 0x5f:
			ErrorResponse errorResponse = new ErrorResponse(responseStringArray);
			errorResponse.resultCode = 17;
			return errorResponse;

		case 0x80:
			DownloadStatus downloadStatus = new DownloadStatus(responseStringArray);
			downloadStatus.resultCode=16;
			return downloadStatus;
		default:
			return null;
		}
	}

	/**
	 * Tests fixed bits of status[0] through status[5]; nothing clears the lists first, so calling
	 * this twice on the same object appends every message again.
	 */
	protected void readStatus(byte[] status) {

		boolean msg00Active;
		byte byte0 = status[0];
		msg00Active = PrinterUtils.isBitSet(byte0, 0);
		boolean msg01Active = PrinterUtils.isBitSet(byte0, 1);
		boolean msg03Active = PrinterUtils.isBitSet(byte0, 3);
		boolean msg05Active = PrinterUtils.isBitSet(byte0, 5);

		if (msg00Active)
			errors.add(ErrorMessage.msg00_SYNTAX_ERROR);
		if (msg01Active)
			errors.add(ErrorMessage.msg01_INVALID_COMMAND_CODE);
		if (msg03Active)
			warnings.add(ErrorMessage.msg03_CUSTOMER_DISPLAY_ERROR);
		if (msg05Active)
			errors.add(ErrorMessage.msg05_GENERAL_ERROR);

		// Labeled blocks only scope each status byte's locals; no break leaves them early.
		byte1: {
			byte byte1 = status[1];
			boolean msg16Active = PrinterUtils.isBitSet(byte1, 6);
			boolean msg11Active = PrinterUtils.isBitSet(byte1, 1);
			boolean msg10Active = PrinterUtils.isBitSet(byte1, 0);
			
			if(msg16Active)errors.add(ErrorMessage.msg16);
			if(msg11Active)errors.add(ErrorMessage.msg11_COMMAND_NOT_ALLOWED_IN_CURRENT_FISCAL_MODE);
			if(msg10Active)errors.add(ErrorMessage.msg10);
		}

		byte2: {

			byte byte2 = status[2];
			boolean paperIsEmpty = PrinterUtils.isBitSet(byte2, 0);
			boolean msg22Active = PrinterUtils.isBitSet(byte2, 2);
			boolean msg23Active = PrinterUtils.isBitSet(byte2, 3);
			boolean msg24Active = PrinterUtils.isBitSet(byte2, 4);
			boolean msg25Active = PrinterUtils.isBitSet(byte2, 5);

			// In status[2] bits 2 and 4 are warnings, bits 3 and 5 infos and bit 0 is the no-paper
			// error.
			if(msg25Active)infos.add(ErrorMessage.msg25);
			if(msg24Active) warnings.add(ErrorMessage.msg24_ELECTRONIC_JOURNAL_NEARLY_FULL);
			if(msg23Active)infos.add(ErrorMessage.msg23_FISCAL_RECEIPT_OPEN);
			if(msg22Active) warnings.add(ErrorMessage.msg22_ELECTRONIC_JOURNAL_FULL);
			if(paperIsEmpty)errors.add(ErrorMessage.msg20_NO_PAPER);

		}

		byte3: {

			byte byte3 = status[3];
			boolean msg35active = PrinterUtils.isBitSet(byte3, 4);
			
			byte[] bits = PrinterUtils.intToBits(byte3);
		}

		fiscalMemoryState: {

			// Bits 1 to 5 of status[4] are checked, and bit 4 is the only one reported as an
			// error.
			byte stateByte = status[4];

			boolean msg45Active = PrinterUtils.isBitSet(stateByte, 5);
			boolean msg44Active = PrinterUtils.isBitSet(stateByte, 4);
			boolean msg43Active = PrinterUtils.isBitSet(stateByte, 3);
			boolean msg42Active = PrinterUtils.isBitSet(stateByte, 2);
			boolean msg41Active = PrinterUtils.isBitSet(stateByte, 1);

			if(msg45Active)warnings.add(ErrorMessage.msg45);
			if(msg44Active)errors.add(ErrorMessage.msg44_FISCAL_MEMORY_FULL);
			if(msg43Active)warnings.add(ErrorMessage.msg43_FISCAL_MEMORY_NEAR_FULL);
			if(msg42Active)infos.add(ErrorMessage.msg42);
			if(msg41Active)infos.add(ErrorMessage.msg41);
		}

		byte5: {
			// Bits 1, 3 and 4 of status[5] only ever produce info messages.
			byte byte5 = status[5];
			boolean msg54Active = PrinterUtils.isBitSet(byte5, 4);
			boolean msg53Active = PrinterUtils.isBitSet(byte5, 3);
			boolean msg51Active = PrinterUtils.isBitSet(byte5, 1);

			if(msg54Active)infos.add(ErrorMessage.msg54);
			if(msg53Active)infos.add(ErrorMessage.msg53);
			if(msg51Active)infos.add(ErrorMessage.msg51);

		}

	}

	public boolean isNakResponse() {
		return nakResponse;
	}

	public boolean isCorectResponse() {
		return corectResponse;
	}

	public void setCorectResponse(boolean corectResponse) {
		this.corectResponse = corectResponse;
	}

	public byte[] getData() {
		return data;
	}

	public void setNakResponse(boolean nakResponse) {
		this.nakResponse = nakResponse;
	}

	/**
	 * Returns the list object itself, so entries added later by readStatus show through to holders
	 * of it.
	 */
	public Vector<ErrorMessage> getErrors() {
		return errors;
	}

	public Vector<ErrorMessage> getInfos() {
		return infos;
	}

	public Vector<ErrorMessage> getWarnings() {
		return warnings;
	}

	public boolean isTimeout() {
		return timeout;
	}

	public void setTimeout(boolean timeout) {
		this.timeout = timeout;
	}

	public boolean isCrcError() {
		return crcError;
	}

	public void setCrcError(boolean crcError) {
		this.crcError = crcError;
	}

}
