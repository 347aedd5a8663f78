/*
 * Builds a Swing form, laid out with MigLayout, for requesting a license, and fills it from a
 * LicenseFile: its contact entries, the first entry of its Licenta_App group and its common
 * attributes. Each field is created and filled whether or not it is shown; the show flags only
 * decide whether its label and field are added. The values read here are handed to a
 * SendRequestListener, which checks them on click and writes them back into any field it rejects.
 * setDialog must be called before either button is pressed, because both listeners dispose that
 * dialog.
 */
package unnamed;

import java.awt.Color;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import net.miginfocom.swing.MigLayout;

/* a form used to acquire data for a license request */
public final class LicenseRequestPanel extends JPanel {
	/**
	 * Package-private so that SendRequestListener and LicenseRequestData read the current text
	 * straight from these fields.
	 */
	JTextField bdID, clientName, brand, societate, cui, hddId, sequence, dataExpirare, mainVersion, emailAddress, mobileNumber;
	JComboBox<LicenseProduct> chosenApp;
	CheckBoxSelectPanel modulesMultichoiceCombo;
	JDialog dialog;
	LicenseFile resultLicense;
	StringTransformer pcNameInterface;
	/**
	 * showGroup and showCui start true and showPunctLucru false, while the others stay false
	 * unless assigned; showDataExpirare comes from the constructor.
	 */
	private boolean showGroup = true, showCui = true, showPunctLucru = false, showBrand, showSocietate, showSecventa, showDataExpirare, showMajorVersion;
	/**
	 * When one of these is false, SendRequestListener accepts a blank field and substitutes a
	 * placeholder; when true, it rejects the blank field.
	 */
	boolean requestBrand, requestSocietate, requestLocatiePunctLucru, requestClientGrupServisant, requestMobileNumber;
	private boolean requestDataExpirare, requestMajorVersion;
	/**
	 * Upper bound, in days from now, for the expiry date that the send listener accepts without
	 * asking.
	 */
	int maxLicenseDays;

	public LicenseRequestPanel(final LicenseFile initDoc, final String listaAplicatiiFile, final String listaModuleFile, StringTransformer pcNameInterface, 
		int maxLicenseDays, boolean showDataExpirare) {
		this.pcNameInterface = pcNameInterface;
		this.maxLicenseDays = maxLicenseDays;
		this.showDataExpirare = showDataExpirare;
		
		setLayout(new MigLayout());
		final Map mainTag = initDoc.getAttributes();
		// The Licenta_App group must exist and hold at least one map, or this line throws; only
		// its first entry is used.
		final Map appTag = ((List<Map>)mainTag.get(AttrGroup.Licenta_App.name())).get(0);
		final Map commonAttr = initDoc.getCommonAttr();
		
		JLabel lblInstructions = new JLabel("Campurile marcate cu (*) sunt obligatorii !");
		lblInstructions.setForeground(Color.RED);
		add(lblInstructions, "wrap, growx, span 2");
		
		// email address for sending license
		emailAddress = new JTextField(30);
		emailAddress.setEditable(true);
		add(new JLabel("Adresa email - aici veti primi licenta (*)"));
		add(emailAddress, "wrap, growx");		
		
		mobileNumber = new JTextField(20);
		mobileNumber.setEditable(true);
		add(new JLabel("Telefon mobil - daca avem neclaritati"));
		add(mobileNumber, "wrap, growx");
		
		// get contact data
		for (Map dateContact: (List<Map>)mainTag.get(AttrGroup.DateContact.name())) {
			String tip = (String) dateContact.get(ContactField.tip.name()), valoare = (String) dateContact.get(ContactField.valoare.name());
			ContactType ctp = ContactType.valueOf(tip);
			switch (ctp) {
				case Email:
					emailAddress.setText(valoare);
					break;
				case Tel:
					mobileNumber.setText(valoare);
					break;					
			}
		}
		// Read after the contact loop, so these are the prefilled values the listener restores on
		// rejection.
		final String mobileNr = mobileNumber.getText(), emailStr = emailAddress.getText();
		
		// Client Name
		clientName = new JTextField(20);
		clientName.setEditable(true);
		if (showGroup) {
			add(new JLabel("Client / Grup / Servisant (*)"));
			add(clientName, "wrap, growx");
		}
		final String clientNameText = initDoc.getClientName(); 
		clientName.setText(clientNameText);
		
		// DbID - punct de lucru
		bdID = new JTextField(20);
		bdID.setEditable(true);
		if (showPunctLucru) {
			add(new JLabel("Punct de lucru / Nume locatie"));
			add(bdID, "wrap, growx");
		}
		final String dbIdText = initDoc.getBdID(); 
		bdID.setText(dbIdText);	
		
		// Brand
		brand = new JTextField(20);
		brand.setEditable(true);
		if (showBrand) {
			add(new JLabel("Brand"));
			add(brand, "wrap, growx");
		}
		final String brandText = (String) commonAttr.get(CommonAttr.brand.name());
		brand.setText(brandText);	
		
		// Societate
		societate = new JTextField(20);
		societate.setEditable(true);
		if (showSocietate) {
			add(new JLabel("Societate"));
			add(societate, "wrap, growx");
		}
		final String sublocText = (String) commonAttr.get(CommonAttr.societate.name());
		societate.setText(sublocText);

		// Client CUI
		cui = new JTextField(20);
		cui.setEditable(true);
		if (showCui) {
			add(new JLabel("CIF/CUI/CNP beneficiar (*)"));
			add(cui, "wrap, growx");
		}
		final String cuiStr;
		// A stored CUI locks the field; otherwise it stays empty and editable, and a null cuiStr
		// is still passed on as the value to restore.
		if (Validator.isNotBlank(cuiStr = (String)commonAttr.get(CommonAttr.cui.name()))) {
			cui.setText(cuiStr);
			cui.setEditable(false);
		} else
			cui.setText("");

		// tip licenta
		add(new JLabel("Tip licenta (*)"));
		Vector<LicenseProduct> appList = LicenseManager2.parseOrderFile(listaAplicatiiFile);
		chosenApp = new JComboBox<LicenseProduct>(appList);
		final String appName = (String)appTag.get(LicenseField.tip_aplicatie.name());
		// Matching is case-insensitive, and if several items match, the last one stays selected;
		// appName must be present or equalsIgnoreCase throws.
		for (LicenseProduct x: appList) {
			if (appName.equalsIgnoreCase(x.name))
				chosenApp.setSelectedItem(x);
		}
		add(chosenApp, "wrap, growx");
		// modulele
		Vector<LicenseProduct> modulesList = LicenseManager2.parseOrderFile(listaModuleFile);
		modulesMultichoiceCombo = new CheckBoxSelectPanel(modulesList, 10);
		// The module selector is added only when the module list has items.
		if (modulesList.size() > 0) {
			modulesMultichoiceCombo.setSelectedItems(modulesList, false);
			add(new JLabel("Module suplimentare (*)"));
			add(modulesMultichoiceCombo, "wrap, growx");			
		}
		
		// serial hdd single HW
		hddId = new JTextField(20);
		hddId.setEditable(true);
		add(new JLabel("Identificator hardware (*)"));
		add(hddId, "wrap, growx");
		final String hddIdStr;
		// A stored hardware id is shown locked; otherwise the user must type one.
		if (Validator.isNotBlank(hddIdStr = (String)appTag.get(LicenseField.hdd_id.name()))) {
			hddId.setText(hddIdStr);
			hddId.setEditable(false);
		} else
			hddId.setText("");
		
		// secventa curenta - needitabila
		sequence = new JTextField(5);
		sequence.setEditable(true);
		
		final int sequenceNr;
		final String seqStr = (String)appTag.get(LicenseField.sequence.name());
		// The stored sequence must be an integer string, or the constructor throws
		// NumberFormatException.
		sequenceNr = Integer.parseInt(seqStr);		
		sequence.setText(seqStr);
		// Locked after filling, and added to the form only when showSecventa is set.
		sequence.setEditable(false);
		if (showSecventa) {
			add(new JLabel("Secventa curenta (*)"));
			add(sequence, "wrap, growx");
		}	
		
		// data expirare
		dataExpirare = new JTextField(10);
		dataExpirare.setEditable(true);
		if (showDataExpirare) {
			add(new JLabel("Noua licenta va fi valabila pana la (*)"));
			add(dataExpirare, "wrap, growx");
		}
		final String dateExpireTxt = (String)appTag.get(LicenseField.data_expirare.name());
		// The stored expiry is copied only if it parses with the ISO format; otherwise the field
		// stays empty, and the listener's parse then fails and fills in its default date.
		if (Validator.isValidDate(dateExpireTxt, DateFormats2.isoDateFormat))
			dataExpirare.setText(dateExpireTxt);
		
		// versiunea majora
		mainVersion = new JTextField(10);
		mainVersion.setEditable(false);
		if (showMajorVersion) {
			add(new JLabel("Versiune majora (*)"));
			add(mainVersion, "wrap, growx");
		}
		final String mainVersionTxt = (String)appTag.get(LicenseField.main_version.name());
		mainVersion.setText(mainVersionTxt);
		
		JButton sendRequest = new JButton("Trimite cererea");
		// The panel is passed twice: once as the data source and once as the parent component for
		// dialogs.
		sendRequest.addActionListener(new SendRequestListener(this, this, hddIdStr, emailStr, sequenceNr, 
			cuiStr, mobileNr, dbIdText, brandText, sublocText, clientNameText));
		add(sendRequest);
		
		JButton cancelRequest = new JButton("Renunta");
		cancelRequest.addActionListener(new CancelListener(this));
		add(cancelRequest, "wrap");
	}	

	/**
	 * Both listeners dispose this dialog, so it must be set before the buttons are used.
	 */
	public final void setDialog(JDialog dialog) {
		this.dialog = dialog;
	}

	/**
	 * Set by SendRequestListener only after every check passes.
	 */
	public final LicenseFile getResultLicense() {
		return resultLicense;
	}
}
