package unnamed;

import java.text.ParseException;
import java.util.Date;
import java.util.Vector;

/* implementeaza circuitul dintr-o cerere de licenta */
@SuppressWarnings("rawtypes")
public final class LicenseRequestData implements LicenseRequest2 {
	private Date expiryDate;
	private LicenseProduct product;
	private StringBuffer brandText;
	private StringBuffer societateText;
	private StringBuffer cuiText;
	private StringBuffer bdIdText;
	private StringBuffer clientNameText;
	private String email;
	private StringBuffer mobileText;
	private SendRequestListener owner;
	
	LicenseRequestData(SendRequestListener owner, Date dataExpirat, LicenseProduct dataProdus, StringBuffer brandText, StringBuffer sublocText, 
			StringBuffer cuText, StringBuffer dbIdText, StringBuffer clientNameText, String emailTxt, StringBuffer mobileNr) {
		this.owner = owner;
		expiryDate = dataExpirat; product = dataProdus; this.brandText = brandText; 
		this.societateText = sublocText; this.cuiText = cuText; this.bdIdText = dbIdText; 
		this.clientNameText = clientNameText; email = emailTxt; this.mobileText = mobileNr;
	}

	/* return the date when it will expire */
	@Override
	public final Date getExpirationDate() {
		return expiryDate;
	}

	/* return the product identifier */
	@Override
	public final String getAppType() {
		return product.name;
	}

	/* list of modules / extensions to use */
	@Override
	public final Vector<String> getModules() {
		final Vector selectedItems = owner.panel.modulesMultichoiceCombo.getSelectedItems();
		String split = "";
		for (int i = 0; i < selectedItems.size(); i++) {
			final LicenseProduct p = (LicenseProduct)selectedItems.elementAt(i);
			split += p; 
			if (i < selectedItems.size() - 1)
				split += ",";
		}
		return StringHelper.split(split, ',');
	}
	
	@Override
	public final String getBrand() {
		return brandText.toString();
	}
	@Override
	public final String getCompany() {
		return societateText.toString();		
	}
	/* client tax code */
	@Override
	public final String getCui() {
		return cuiText.toString();
	}
	/* business place */
	@Override
	public final String getBdId() {
		return bdIdText.toString();	
	}

	@Override
	public final String getClientName() {
		return clientNameText.toString();		
	}
	/* HDD */
	@Override
	public final String getHddId() {
		return owner.panel.hddId.getText();
	}

	/* license sequence */
	@Override
	public final int getSequence() {
		return Integer.parseInt(owner.panel.sequence.getText());
	}

	@Override
	public final String getMainVersion() {	
		return owner.panel.mainVersion.getText();
	}

	// email where license is sent
	@Override
	public final String getEmail() {
		return email;
	}

	@Override
	public final String getPhone() {
		return mobileText.toString();		
	}
	
	public static String toHex(byte digest[]) {
		StringBuffer result = new StringBuffer();
		for (int i = 0; i < digest.length; i++) {
			short c;
			if ((c = (short) digest[i]) < 0) {
				c += 256;
			}
			result.append(Integer.toHexString(c));
			result.append(' ');
		}
		return result.toString().toUpperCase();
	}

	public static String escapeXml(String muestra) {
		if (muestra == null)
			muestra = "";
		String valoare = new String(muestra);

		valoare = valoare.replaceAll("&", "&amp;");
		valoare = valoare.replaceAll("<", "&lt;");
		valoare = valoare.replaceAll(">", "&gt;");
		valoare = valoare.replaceAll("\\\\", "&#92;");
		valoare = valoare.replaceAll("\"", "&quot;");
		valoare = valoare.replaceAll("'", "&apos;");
		valoare = valoare.replaceAll("\\$", "&#36;");
		// elimina secventele de control GS / ESC si caracterele NULL
		valoare = valoare.replaceAll("\u001dVB\0", "");
		valoare = valoare.replaceAll("\u001b!\u0001", "");
		valoare = valoare.replaceAll("\u001b!\u0010", "");
		valoare = valoare.replaceAll("\u001b! ", "");
		valoare = valoare.replaceAll("\u001b!0", "");
		valoare = valoare.replaceAll("\u001b", "");
		
		valoare = valoare.replaceAll("\0", "");

		return valoare;
	}
}
