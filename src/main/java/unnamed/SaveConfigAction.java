/*
 * Saves the settings screen to the configuration file once the configuration password is
 * confirmed. Each text field, combo box and check box is copied into the configuration under its
 * ConfigKey. The whole configuration is then saved and the program exits, telling the user to
 * restart it. If the prompt is cancelled or the password is wrong, nothing is copied. If the write
 * fails, the error is only logged and the new values stay in memory but not on disk.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.FileWriter;
import java.io.IOException;

import ro.ixsanix.ecr.EcrMainGui;

/**
 * Salveaza config pe disc
 */
public final class SaveConfigAction implements ActionListener {
	
	private EcrMainGui gui;
	
	public SaveConfigAction(EcrMainGui gui) {
		this.gui = gui;
	}

	@Override
	public final void actionPerformed(ActionEvent e) {
		String password;
		// The && short-circuits, so checkSettingsPassword never receives a null from a cancelled
		// prompt. A cancel therefore reaches the same wrong-password message as a bad password.
		if( (password = EcrHelper.askPassword(gui.panel, "Introduceti parola de configurare")) != null
				&& EcrMainGui.checkSettingsPassword(gui, password) ){
			
				// Text is stored exactly as typed, with no validation here, so an empty field
				// stores an empty string.
				EcrMainGui.getConfigs(gui).setProperty(ConfigKey.ecrPort.toString(), EcrMainGui.getPortField(gui).getText() );
				EcrMainGui.getConfigs(gui).setProperty(ConfigKey.ecrSpeed.toString(), EcrMainGui.getSpeedField(gui).getText() );
				// These two combos are stored through toString of the selected item, so a combo
				// with no selection makes getSelectedItem return null and the call throws.
				EcrMainGui.getConfigs(gui).setProperty(ConfigKey.ECR_TYPE.toString(), EcrMainGui.getEcrTypeCombo(gui).getSelectedItem().toString() );
				EcrMainGui.getConfigs(gui).setProperty(ConfigKey.SERIAL_TYPE.toString(), EcrMainGui.getSerialLibraryCombo(gui).getSelectedItem().toString() );
				EcrMainGui.getConfigs(gui).setProperty(ConfigKey.NATIVE_DIR.toString(), EcrMainGui.getNativeDirField(gui).getText() );
				EcrMainGui.getConfigs(gui).setProperty(ConfigKey.NATIVE_CHARSET.toString(), EcrMainGui.getNativeCharsetField(gui).getText() );
				EcrMainGui.getConfigs(gui).setProperty(ConfigKey.nrLogic.toString(), EcrMainGui.getNrLogicField(gui).getText() );
				EcrMainGui.getConfigs(gui).setProperty(ConfigKey.NATIVE_EXTENSIONS.toString(), EcrMainGui.getNativeExtensionField(gui).getText() );
				
				// These cashback and card values come straight from public fields of the GUI
				// rather than through EcrMainGui accessors.
				EcrMainGui.getConfigs(gui).setProperty(ConfigKey.ELIBERARE_TVA_COD.toString(), gui.cashbackVatCode.getText() );
				EcrMainGui.getConfigs(gui).setProperty(ConfigKey.ELIBERARE_TVA_COTA.toString(), gui.produsEliberareTvaCota.getText() );
				
				EcrMainGui.getConfigs(gui).setProperty(ConfigKey.ELIBERARE_PRODUS_NUME.toString(), gui.cashbackProductName.getText() );
				EcrMainGui.getConfigs(gui).setProperty(ConfigKey.ELIBERARE_PRODUS_COD.toString(), gui.cashbackProductCode.getText() );
				EcrMainGui.getConfigs(gui).setProperty(ConfigKey.ELIBERARE_PRODUS_CODDEPARTAMENT.toString(), gui.produsEliberareCodDepartament.getText() );
				
				EcrMainGui.getConfigs(gui).setProperty(ConfigKey.CARD_CODCASA.toString(), gui.cardCashCode.getText() );
				EcrMainGui.getConfigs(gui).setProperty(ConfigKey.CARD_NUME.toString(), gui.cardName.getText() );
				
				EcrMainGui.getConfigs(gui).setProperty(ConfigKey.COMISION_PROCENT.toString(), gui.commissionPercent.getText() );
				EcrMainGui.getConfigs(gui).setProperty(ConfigKey.COMISION_TVA_COD.toString(), gui.commissionVatCode.getText() );
				EcrMainGui.getConfigs(gui).setProperty(ConfigKey.COMISION_TVA_COTA.toString(), gui.commissionVatRate.getText() );
				
				EcrMainGui.getConfigs(gui).setProperty(ConfigKey.COMISION_PRODUS_NUME.toString(), gui.commissionProductName.getText() );
				EcrMainGui.getConfigs(gui).setProperty(ConfigKey.COMISION_PRODUS_COD.toString(), gui.commissionProductCode.getText() );
				EcrMainGui.getConfigs(gui).setProperty(ConfigKey.COMISION_PRODUS_CODDEPARTAMENT.toString(), gui.commissionDepartmentCode.getText() );
				
				// The selected items must be PrevalidationMode and PriceDisplayMode values or the
				// casts throw ClassCastException. Each is saved by name(), the constant's declared
				// name.
				EcrMainGui.getConfigs(gui).setProperty( ConfigKey.PREVALIDARE_TYPE.toString(), 
						((PrevalidationMode)EcrMainGui.getPrevalidationCombo(gui).getSelectedItem()).name() );
				
				EcrMainGui.getConfigs(gui).setProperty( ConfigKey.PRICE_TYPE.toString(), 
						((PriceDisplayMode)EcrMainGui.getPriceTypeCombo(gui).getSelectedItem()).name() );
				
				EcrMainGui.getConfigs(gui).setProperty( ConfigKey.SINGLEMODE_CMDFILE.toString(), EcrMainGui.getSingleFileCmdField(gui).getText() );
				EcrMainGui.getConfigs(gui).setProperty( ConfigKey.SINGLEMODE_ANSWERFILE.toString(), EcrMainGui.getSingleFileAnswerField(gui).getText() );
				
				EcrMainGui.getConfigs(gui).setProperty( ConfigKey.RESIDENTMODE_ANSWERDIR.toString(), EcrMainGui.getDirRaspunsField(gui).getText() );
				EcrMainGui.getConfigs(gui).setProperty( ConfigKey.RESIDENTMODE_ANSWERFILE.toString(), EcrMainGui.getFilenameRaspunsField(gui).getText() );
				EcrMainGui.getConfigs(gui).setProperty( ConfigKey.NATIVE_DIR_MOVE.toString(), EcrMainGui.getNativeDirMoveField(gui).getText() );
				
				EcrMainGui.getConfigs(gui).setProperty( ConfigKey.ANSWERFILE_TIMEFORMAT.toString(), EcrMainGui.getTimeFormatField(gui).getText() );
				EcrMainGui.getConfigs(gui).setProperty( ConfigKey.ANSWERFILE_DATEFORMAT.toString(), EcrMainGui.getDateFormatField(gui).getText() );
				
				EcrMainGui.getConfigs(gui).setProperty(ConfigKey.paymentRemapping.toString(), EcrMainGui.getPaymentMappingField(gui).getText() );
				EcrMainGui.getConfigs(gui).setProperty(ConfigKey.reportXmlExternalFolderRoot.toString(), gui.reportXmlRootFolder.getText() );
				EcrMainGui.getConfigs(gui).setProperty(ConfigKey.reportPeriodicExternalFolderRoot.toString(), gui.reportPeriodicRootFolder.getText() );
				
				
				// Appending "" turns the check box state into the text "true" or "false".
				EcrMainGui.getConfigs(gui).setProperty(ConfigKey.answerInTheSameFile.toString(), EcrMainGui.getAnswerInSameFileBox(gui).isSelected()+"" );
				
				EcrMainGui.getConfigs(gui).setProperty(ConfigKey.tvaRemapping.toString(), EcrMainGui.getTvaMappingField(gui).getText() );
				
				// The key text comes from name(), and the cast requires the syntax combo to hold
				// an EcrCompatibilityMode.
				EcrMainGui.getConfigs(gui).setProperty(ConfigKey.syntaxType.name(), 
						((EcrCompatibilityMode)EcrMainGui.getSyntaxCombo(gui).getSelectedItem()).name() );
				
				
				try{
					
					// Nothing set above reaches disk until this point, where the whole
					// configuration is written in one call with an empty header comment.
					EcrMainGui.getConfigs(gui).store( new FileWriter(EcrMainGui.getConfigFile()), "");
					
					EcrHelper.showMessage(gui.panel, UiMessages.operationDone + ". Programul se va inchide. Trebuie repornit manual !", UiMessages.success);
					// The exit happens only after a successful save; an IOException skips both the
					// success message and the exit.
					StringHelper.exit();
					
				}catch(IOException ex){
					AppLogger.logException("EcrMainGui", ex);
				}
				
		}else{
			EcrHelper.showErrorMessage(gui.panel, "Parola actuala gresita", UiMessages.cannotContinue );
		}
	}
}
