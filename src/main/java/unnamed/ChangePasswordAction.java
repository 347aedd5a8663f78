/*
 * Changes the configuration password through one dialog with three fields: current, new and new
 * repeated. The current password must pass checkSettingsPassword and the two new entries must be
 * equal. The hash of the new password is then written into the configuration, the configuration is
 * saved to the config file and the program exits. An IOException while writing is logged and the
 * program keeps running.
 */
package unnamed;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.FileWriter;
import java.io.IOException;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;

import net.miginfocom.swing.MigLayout;

import ro.ixsanix.ecr.EcrMainGui;

/**
 * Schimbare parola de configurare
 */
public final class ChangePasswordAction implements ActionListener {
	
	private EcrMainGui gui;
	
	public ChangePasswordAction(EcrMainGui gui) {
		this.gui = gui;
	}

	@Override
	public final void actionPerformed(ActionEvent e) {
		try {
			String[] rez = null;
			
			Component parent = gui.panel;
			String title = "Schimbare parola";
			int optionType = JOptionPane.YES_NO_CANCEL_OPTION;
			JPanel panel = new JPanel( new MigLayout( ) );
			
			JPasswordField passwordField = new JPasswordField(10);
			panel.add( new JLabel("Parola actuala:") );
			panel.add( passwordField , "wrap" );
			
			JPasswordField newPasswordField = new JPasswordField(10);
			panel.add( new JLabel("Parola noua :") );
			panel.add( newPasswordField, "wrap" );
			
			JPasswordField newPasswordReField = new JPasswordField(10);
			panel.add( new JLabel("Parola din nou:") );
			panel.add( newPasswordReField, "wrap" );
					
			Object[] fromOptions = { "OK", "Cancel" };
			// showOptionDialog returns the index of the pressed button, so "OK" at index 0 equals
			// OK_OPTION (0). Cancel returns 1 and closing the window returns CLOSED_OPTION, and
			// both leave rez null.
			if (JOptionPane.showOptionDialog(parent, panel, title, optionType, JOptionPane.PLAIN_MESSAGE, null, fromOptions, fromOptions[0]) == JOptionPane.OK_OPTION){
				 
				rez = new String[3];
				rez[0] = new String(passwordField.getPassword());
				rez[1] = new String(newPasswordField.getPassword());
				rez[2] = new String(newPasswordReField.getPassword());
			}
			
			// A null rez means the dialog was dismissed, so nothing further happens and no message
			// is shown.
			if( rez != null ){
				
				String password = rez[0];
				if( EcrMainGui.checkSettingsPassword(gui, password) ){
				
					password = rez[1];
					String bis = rez[2];
					
					if( password.equals( bis ) ){
						
						// The stored value is what hashPassword returns for the new password.
						EcrMainGui.getConfigs(gui).setProperty( ConfigKey.hashedPassword.toString(), 
								EcrMainGui.hashPassword(password) );
						
						EcrMainGui.getConfigs(gui).store( new FileWriter(EcrMainGui.getConfigFile()), "");
						
						EcrHelper.showMessage(gui.panel, 
								UiMessages.operationDone + " Programul se va inchide. Trebuie repornit manual !", UiMessages.success);
						// The program exits right after the save, and the message tells the user
						// to start it again by hand.
						StringHelper.exit();
						
					}else{
						EcrHelper.showErrorMessage(gui.panel, "Parolele noi nu coincid", UiMessages.cannotContinue );
					}
				}else{
					EcrHelper.showErrorMessage(gui.panel, "Parola actuala gresita", UiMessages.cannotContinue );
				}
			}
			
		}catch(IOException ex){
			AppLogger.logException("EcrMainGui", ex);
		}
	}
}
