/*
 * Variant of FiscalResponse for replies whose command code arrives separately and whose payload is
 * tab-separated. The constructor stores payload, status and cmd itself, then runs its own
 * readStatus, which decodes more status bits and reports several at a higher level than the
 * parent. Because setFieldsForBuildResponse here never reads cmd from the bytes, buildResponse
 * switches on the cmd passed in; an object from the no-argument constructor keeps cmd 0, for which
 * buildResponse returns null.
 */
package unnamed;

public final class PrinterResponse extends FiscalResponse {
	public PrinterResponse(byte[] data, byte[] status, int cmd) {

		// super() stores nothing and decodes no status; every field is assigned below before
		// readStatus runs.
		super();

		// start debug
		String data_string = PrinterUtils.bytesToString(data);
		String status_string = PrinterUtils.bytesToString(status);

		// Prints payload, status and cmd to standard output on every construction.
		System.out.println("Data : " + data_string + " status : " + status_string + " CMD " + cmd);
		// end debug

		this.data = data;
		this.status = status;
		corectResponse = true;
		this.cmd = cmd;
		// Dispatches to the override below, which needs status indexes 0-2, 4 and 5.
		readStatus(status);
	}

	public PrinterResponse() {
		super();
	}

	@Override
	public final byte[] buildData() {
		// Same layout as the parent, but status starts eight bytes from the end, so an eight-byte
		// status follows the 4 directly: 2 data bytes give an 11-byte buffer with 4 at index 2 and
		// status at 3-10.
		byte[] buffer = new byte[data.length + status.length + 1];
		System.arraycopy(data, 0, buffer, 0, data.length);
		buffer[data.length] = 4;
		System.arraycopy(status, 0, buffer, buffer.length - 8, status.length);
		return buffer;
	}

	@Override
	protected final void setFieldsForBuildResponse(byte[] data) {
		// The whole payload is kept with no command byte stripped, since cmd came from the
		// constructor.
		responseArray = data;
		final String responseString = PrinterUtils.bytesToString(responseArray);
		// An empty payload leaves a zero-length array; otherwise split on tabs drops trailing
		// empties, so "0\t12\t" gives ["0","12"].
		responseStringArray = new String[data.length];
		if (data.length > 0)
			responseStringArray = responseString.split("\t");
	}

	/**
	 * Reads status[0], [1], [2], [4] and [5] but never status[3]; arrays shorter than six bytes
	 * still fail at index 4 or 5.
	 */
	@Override
	protected final void readStatus(byte[] status) {

		// Bits 0 to 6 of status[0] are read and each set one becomes an error, including the
		// customer display bit the parent lists as a warning.
		final byte byte0 = status[0];
		final boolean synError = PrinterUtils.isBitSet(byte0, 0);
		final boolean invalidCommand = PrinterUtils.isBitSet(byte0, 1);
		final boolean real_time_clock_error = PrinterUtils.isBitSet(byte0, 2);
		final boolean customerDisplayError = PrinterUtils.isBitSet(byte0, 3);
		final boolean printingMechanismSuckError = PrinterUtils.isBitSet(byte0, 4);
		final boolean generalError = PrinterUtils.isBitSet(byte0, 5);
		final boolean coverOpenError = PrinterUtils.isBitSet(byte0, 6);

		if (synError)
			errors.add(ErrorMessage.msg00_SYNTAX_ERROR);
		if (invalidCommand)
			errors.add(ErrorMessage.msg01_INVALID_COMMAND_CODE);
		if (customerDisplayError)
			errors.add(ErrorMessage.msg03_CUSTOMER_DISPLAY_ERROR);
		if (generalError)
			errors.add(ErrorMessage.msg05_GENERAL_ERROR);
		if (printingMechanismSuckError)
			errors.add(ErrorMessage.msg04_PRINTING_MECHANISM_FAILURE);
		if (coverOpenError)
			errors.add(ErrorMessage.msg06_COVER_IS_OPEN);
		if (real_time_clock_error)
			errors.add(ErrorMessage.msg02_REAL_TIME_CLOCK_SYNC_ERR);

		final byte byte1 = status[1];
		{
			// Bit 2 of status[1] adds the 24-hour report error, which the parent never checks.
			final boolean hours24 = PrinterUtils.isBitSet(byte1, 2);
			final boolean commInvalidInFiscalMode = PrinterUtils.isBitSet(byte1, 1);
			final boolean syntaxInFisclModeError = PrinterUtils.isBitSet(byte1, 0);
			if (hours24)
				errors.add(ErrorMessage.msg12_24_hours_since_last_report);
			if (commInvalidInFiscalMode)
				errors.add(ErrorMessage.msg11_COMMAND_NOT_ALLOWED_IN_CURRENT_FISCAL_MODE);
			if (syntaxInFisclModeError)
				errors.add(ErrorMessage.msg10);
		}

		byte2: {

			final byte byte2 = status[2];
			final boolean paperIsEmpty = PrinterUtils.isBitSet(byte2, 0);
			// paper roll near finish
			final boolean msg21Active = PrinterUtils.isBitSet(byte2, 1);
			final boolean msg22Active = PrinterUtils.isBitSet(byte2, 2);
			final boolean msg23Active = PrinterUtils.isBitSet(byte2, 3);
			final boolean msg24Active = PrinterUtils.isBitSet(byte2, 4);
			final boolean msg25Active = PrinterUtils.isBitSet(byte2, 5);

			if (msg25Active)
				infos.add(ErrorMessage.msg25);
			if (msg24Active)
				warnings.add(ErrorMessage.msg24_ELECTRONIC_JOURNAL_NEARLY_FULL);
			if (msg23Active)
				infos.add(ErrorMessage.msg23_FISCAL_RECEIPT_OPEN);
			// Journal full is an error here where the parent lists a warning, and bit 1 adds a
			// paper-soon info the parent ignores.
			if (msg22Active)
				errors.add(ErrorMessage.msg22_ELECTRONIC_JOURNAL_FULL);
			if (msg21Active)
				infos.add(ErrorMessage.msg20_PAPER_SOON_FINISHED);
			if (paperIsEmpty)
				errors.add(ErrorMessage.msg20_NO_PAPER);
		}

		fiscalMemoryState: {

			// Bits 0 and 6 add memory errors; bit 5, which the parent reports as a warning, is not
			// checked here.
			final byte stateByte = status[4];

			final boolean eepromError = PrinterUtils.isBitSet(stateByte, 0);
			final boolean memorayDamaged = PrinterUtils.isBitSet(stateByte, 6);
			final boolean msg44Active = PrinterUtils.isBitSet(stateByte, 4);
			final boolean msg43Active = PrinterUtils.isBitSet(stateByte, 3);
			final boolean msg42Active = PrinterUtils.isBitSet(stateByte, 2);
			final boolean msg41Active = PrinterUtils.isBitSet(stateByte, 1);

			if(eepromError) errors.add(ErrorMessage.msg44_FISCAL_MEMORY_ACCES_ERROR);
			if (memorayDamaged)
				errors.add(ErrorMessage.msg44_FISCAL_MEMORY_DAMAGED_OR_MISSING);
			if (msg44Active)
				errors.add(ErrorMessage.msg44_FISCAL_MEMORY_FULL);
			if (msg43Active)
				warnings.add(ErrorMessage.msg43_FISCAL_MEMORY_NEAR_FULL);
			if (msg42Active)
				infos.add(ErrorMessage.msg42);
			if (msg41Active)
				infos.add(ErrorMessage.msg41);
		}

		byte5: {
			// Same three info bits of status[5] as the parent.
			byte byte5 = status[5];
			final boolean msg54Active = PrinterUtils.isBitSet(byte5, 4);
			final boolean msg53Active = PrinterUtils.isBitSet(byte5, 3);
			final boolean msg51Active = PrinterUtils.isBitSet(byte5, 1);

			if (msg54Active)
				infos.add(ErrorMessage.msg54);
			if (msg53Active)
				infos.add(ErrorMessage.msg53);
			if (msg51Active)
				infos.add(ErrorMessage.msg51);

		}

	}
}
