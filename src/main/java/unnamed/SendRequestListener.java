/*
 * Checks the request form when the send button is pressed, one field at a time and in a fixed
 * order. At the first field it rejects, it shows an error or an unanswered confirmation, writes
 * that field's value from construction time back into it, and returns with the dialog still open.
 * When everything passes, each blank optional field gets a placeholder, the values are wrapped in
 * a LicenseRequestData, and LicenseManager2.buildLicense turns it into the license stored in
 * panel.resultLicense before the dialog is disposed.
 */
package unnamed;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.ParseException;
import java.util.Date;

@SuppressWarnings("rawtypes")
final class SendRequestListener implements ActionListener {
	/**
	 * Anchors every error and confirmation dialog this listener opens.
	 */
	private Component parent;
	/**
	 * The original fields hold the prefilled values captured when the panel was built; each is
	 * written back into its field when that field fails a check.
	 */
	private String originalHddId;
	private String originalEmail;
	private int originalSequence;
	private String originalCui;
	private String originalMobile;
	private String originalBdId;
	private String originalBrand;
	private String originalSocietate;
	private String originalClientName;
	/**
	 * LicenseRequestData reaches through this field to read module, hardware id, sequence and
	 * version values from the panel.
	 */
	final LicenseRequestPanel panel;
	
	SendRequestListener(LicenseRequestPanel panel, Component parent, String hddIdTxt, String emailTxt, int secv, String cuiStr, String mobileNr, String dbIdText, String brandText, String sublocText, String clientNameText) {
		this.panel = panel;
		this.parent = parent;
		originalHddId = hddIdTxt;
		originalEmail = emailTxt;
		originalSequence = secv;
		originalCui = cuiStr;
		originalMobile = mobileNr;
		originalBdId = dbIdText;
		originalBrand = brandText;
		originalSocietate = sublocText;
		originalClientName = clientNameText;
	}

	@Override
	public final void actionPerformed(ActionEvent cmd) {
		// Only the else branch acts: a null or whitespace-only hardware id is rejected.
		if (Validator.isNotBlank(panel.hddId.getText())) {
		} else {
			EcrHelper.showErrorMessage(parent, "Identificator hardware incorect",
					UiMessages.cannotContinue);
			panel.hddId.setText(originalHddId);
			return;
		}

		final String emailTxt;
		if (Validator.isNotBlank(emailTxt = panel.emailAddress.getText())) {
		} else {
			EcrHelper.showErrorMessage(parent, "Adresa email incorecta",
					UiMessages.cannotContinue);
			panel.emailAddress.setText(originalEmail);
			return;
		}
		
		// An address that fails the format check is still accepted if the user confirms it.
		if (!StringHelper.isValidEmail(emailTxt)) {
			if (!EcrHelper.confirmDialog(parent, "Confirmati ca adresa \""
					+ emailTxt + "\" este corecta", UiMessages.confirmation)) {
				panel.emailAddress.setText(originalEmail);
				return;
			}
		}

		// isInteger rejects blank and non-numeric text, so the parseInt that follows cannot throw.
		if (Validator.isInteger(panel.sequence.getText())) {
		} else {
			EcrHelper.showErrorMessage(parent, "Secventa incorecta",
					UiMessages.cannotContinue);
			panel.sequence.setText("" + originalSequence);
			return;
		}

		final int sequenceNr = Integer.parseInt(panel.sequence.getText());
		// A lower sequence needs confirmation: with an original of 5, typing 3 asks first, while 5
		// or 7 pass silently.
		if (sequenceNr < originalSequence
				&& !EcrHelper.confirmDialog(parent,
						"Secventa introdusa " + sequenceNr
								+ " este mai mica decat ultima secventa "
								+ originalSequence + " . Doriti sa continuati ",
						UiMessages.confirmation)) {
			panel.sequence.setText("" + originalSequence);
			return;
		}

		// Used to refill the field after a rejected date; e.g. with maxLicenseDays 30, the field
		// is reset to today plus 30 days.
		final Date defExpireDate = DateUtils.addDays(new Date(),
				panel.maxLicenseDays);
		final Date selectedExpire;
		Date expireDate = null;
		try {
			// Blank or malformed text throws ParseException, which is handled in the catch below.
			expireDate = DateFormats2.isoDateFormat.parse(panel.dataExpirare.getText());
			selectedExpire = DateUtils.addDays(new Date(), panel.maxLicenseDays);
			// pe maxim maxLicenseDays zile
			if (expireDate.after(selectedExpire)) {
				if (!EcrHelper
						.confirmDialog(
								parent,
								"Licenta se acorda pe maxim "
										+ panel.maxLicenseDays
										+ " zile, adica pana la "
										+ DateFormats2.isoDateFormat
												.format(selectedExpire)
										+ " . Folosim aceasta data ",
								UiMessages.confirmation)) {
					panel.dataExpirare.setText(DateFormats2.isoDateFormat
							.format(defExpireDate));
					return;
				} else
					// facem data expirarii: maxim
					expireDate = selectedExpire;
			}
		} catch (ParseException x) {
			EcrHelper.showErrorMessage(parent, "Data expirare incorecta",
					UiMessages.cannotContinue);
			panel.dataExpirare.setText(DateFormats2.isoDateFormat
					.format(defExpireDate));
			return;
		}
		
		final Date dataExpirat = expireDate;

		if (Validator.isNotBlank(panel.mainVersion.getText())) {
		} else {
			EcrHelper.showErrorMessage(parent, "Versiune majora incorecta",
					UiMessages.cannotContinue);
			panel.mainVersion.setText("2018");
			return;
		}

		final LicenseProduct dataProdus = (LicenseProduct) panel.chosenApp.getSelectedItem();
		// Entries flagged as a category are rejected, so only a product can be requested.
		if (dataProdus.category) {
			EcrHelper.showErrorMessage(parent,
					"Alegeti un produs nu o categorie de produse",
					UiMessages.cannotContinue);
			return;
		}

		// cuiText
		StringBuffer cuiText = new StringBuffer();
		if (Validator.isNotBlank(panel.cui.getText())) {
		} else {
			EcrHelper.showErrorMessage(parent, "CUI incorect",
					UiMessages.cannotContinue);
			panel.cui.setText(originalCui);
			return;
		}

		cuiText.append(panel.cui.getText());

		StringBuffer mobileNr = new StringBuffer();
		// A blank optional field becomes "-", so the request never carries empty text.
		if (!Validator.isNotBlank(panel.mobileNumber.getText())) {
			if (panel.requestMobileNumber) {
				EcrHelper.showErrorMessage(parent, "Numar mobil incorect",
						UiMessages.cannotContinue);
				panel.mobileNumber.setText(originalMobile);
				return;
			} else
				mobileNr.append("-");
		} else
			mobileNr.append(panel.mobileNumber.getText());

		final StringBuffer dbIdText = new StringBuffer();
		if (!Validator.isNotBlank(panel.bdID.getText())) {
			if (panel.requestLocatiePunctLucru) {
				// needed: ask for it
				EcrHelper.showErrorMessage(parent,
						"Identificator baza incorect",
						UiMessages.cannotContinue);
				panel.bdID.setText(originalBdId);
				return;
			} else
				dbIdText.append("-");
		} else
			dbIdText.append(panel.bdID.getText());

		final StringBuffer brandText = new StringBuffer();
		if (!Validator.isNotBlank(panel.brand.getText())) {
			if (panel.requestBrand) {
				// needed: ask for it
				EcrHelper.showErrorMessage(parent, "Brand incorect",
						UiMessages.cannotContinue);
				panel.brand.setText(originalBrand);
				return;
			} else
				brandText.append("-");
		} else
			brandText.append(panel.brand.getText());

		StringBuffer sublocText = new StringBuffer();
		if (!Validator.isNotBlank(panel.societate.getText())) {
			if (panel.requestSocietate) {
				// needed: ask for it
				EcrHelper.showErrorMessage(parent, "Societate incorecta",
						UiMessages.cannotContinue);
				panel.societate.setText(originalSocietate);
				return;
			} else
				sublocText.append("-");
		} else
			sublocText.append(panel.societate.getText());

		StringBuffer clientNameText = new StringBuffer();
		if (!Validator.isNotBlank(panel.clientName.getText())) {
			if (panel.requestClientGrupServisant) {
				// needed: ask for it
				EcrHelper.showErrorMessage(parent,
						"Client / Grup / Servisant incorect",
						UiMessages.cannotContinue);
				panel.clientName.setText(originalClientName);
				return;
			} else
				clientNameText.append(panel.hddId.getText());
		} else
			clientNameText.append(panel.clientName.getText());

		// This listener is passed along so the request's getters can read the panel's fields when
		// buildLicense calls them.
		LicenseRequest2 result = new LicenseRequestData(this, dataExpirat, dataProdus, brandText,
			sublocText, cuiText, dbIdText, clientNameText, emailTxt, mobileNr)
			;

		// create actual license
		panel.resultLicense = LicenseManager2.buildLicense(result, panel.pcNameInterface);

		// Reached only after every check passes and the license has been stored.
		panel.dialog.dispose();
	}
}
