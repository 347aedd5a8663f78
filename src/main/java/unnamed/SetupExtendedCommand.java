/*
 * Fiscal command 48 that carries operator setup as tab-terminated text fields: code, password,
 * point of sale, an 'I' invoice flag and the client tax number. Each optional field still writes
 * its tab, so the number of fields stays fixed at five.
 */
package unnamed;

public final class SetupExtendedCommand extends FiscalCommand{
	private int operatorCode;
	private String operatorPassword;
	private String clientTaxNumber;
	private String airportId;
	private Integer nrPointOfSale;
	private boolean printInvoice;

	public SetupExtendedCommand(int operatorCode, String operatorPassword, Integer nrPointOfSale, boolean printInvoice, String clientTaxNumber, String airportId) {
		CMD = 48;
		this.operatorCode = operatorCode;
		this.operatorPassword = operatorPassword;
		this.nrPointOfSale = nrPointOfSale;
		this.printInvoice = printInvoice;
		this.clientTaxNumber = clientTaxNumber;
		this.airportId = airportId;
	}

	@Override
	public final byte[] buildData() {
		// E.g. code 7, password "pw", no point of sale, invoice on and no tax number give
		// "7\tpw\t\tI\t\t".
		String data = "";
		data += String.valueOf(this.operatorCode) + "\t";
		data += this.operatorPassword + "\t";
		// A null point of sale is sent as an empty field.
		if (this.nrPointOfSale != null) {
			data += this.nrPointOfSale;
		}
		data += "\t";
		if (this.printInvoice) {
			data += 'I';
		}
		data += "\t";
		if (StringHelper.isNotEmpty(this.clientTaxNumber)) {
			data += this.clientTaxNumber;
		}
		data += "\t";
		return data.getBytes();
	}

}
