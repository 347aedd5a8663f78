/*
 * Runs on the Swing event thread after the register type combo changes. When the selected type
 * differs from the previous one, it sets the serial library combo to match and shows any
 * instruction text stored for that type.
 */
package unnamed;

import java.util.Map;

import ro.ixsanix.ecr.EcrMainGui;

final class SerialTypeUpdater implements Runnable {
	
	private SerialTypeChangeListener listener;
	
	SerialTypeUpdater(SerialTypeChangeListener listener){
		this.listener = listener;
	}

	@Override
	public final void run() {
		
		EcrModel ecrType = (EcrModel) EcrMainGui.getEcrTypeCombo(listener.gui).getSelectedItem();
		EcrModel previousEcrType = EcrMainGui.getPreviousEcrType(listener.gui);
		if ( previousEcrType == ecrType ) {
			// Nothing changed.
			return;
		}
		
		// Now modify the selected library to match the combo box
		String osName = System.getProperty( "os.name" ).toLowerCase();
		// On Windows the type's preferred Windows library is selected; any other operating system
		// gets PureJava.
		boolean isWindows = osName.contains( "windows" );
		if ( isWindows ) {
			EcrMainGui.getSerialLibraryCombo(listener.gui).setSelectedItem( ecrType.getPreferedSerialLibraryTypeWindows() );
		} else {
			EcrMainGui.getSerialLibraryCombo(listener.gui).setSelectedItem( SerialLibraryType.PureJava );
		}
		
		Map instructionsPerEcrType = EcrModel.instructionsPerEcrType;
		// The instruction map may be null or may have no entry for the type; in either case no
		// message appears.
		if ( instructionsPerEcrType != null ) {
			String instruction = (String) instructionsPerEcrType.get(ecrType);
			if ( instruction != null ) {
				EcrHelper.showMessage( AppWindow.mainFrame , instruction , UiMessages.attention );
			}
		}
		
	}

}
