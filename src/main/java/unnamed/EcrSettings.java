/*
 * Supplies a background colour, a foreground colour and a value for an item.
 */
package unnamed;

import java.awt.Color;

public interface EcrSettings {
 
	Color getBackgroundColor();

    Color getForegroundColor();

    Object getItemValue();
}
