/*
 * Multi-select panel whose popup is a black-bordered, scrollable CheckBoxList over the inherited
 * data items. The popup takes the panel's width and the full height of the list's cells, capped at
 * 160 pixels. selectItem selects or deselects items whose value text matches a name, ignoring
 * case. setCellRenderer stores an EcrSettings in a package-visible field.
 */
package unnamed;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.util.Collection;

import javax.swing.JScrollPane;
import javax.swing.border.LineBorder;

public final class CheckBoxSelectPanel extends MultiSelectPanel {
 
	EcrSettings renderer;

    public CheckBoxSelectPanel(Collection items, int columns) {
        super(items, columns);
    }

    public final void setCellRenderer(EcrSettings renderer) {
        this.renderer = renderer;
    }

    @Override
    protected final Component getPopupPanel() {
        JScrollPane pane;
        (pane = new JScrollPane(new CheckBoxList(this, this.data))).setBorder(new LineBorder(Color.BLACK));
        return pane;
    }

    @Override
    protected final Dimension getPopupSize(Component popup) {
        CheckBoxList list;
        // Takes the bounds spanning cell 0 to the last cell. On an empty list the last index is
        // -1, getCellBounds returns null and a 160-pixel height is used. E.g. 12 cells of 18 px
        // give 216, which is capped to 160.
        int size = (list = (CheckBoxList)((JScrollPane)popup).getViewport().getView()).getModel().getSize() - 1;
        Rectangle bounds;
        // popup height is capped at 160 pixels
        if((bounds = list.getCellBounds(0, size)) != null) {
            size = Math.min(160, bounds.height);
            bounds.setSize(this.getSize().width, size);
        } else {
            bounds = new Rectangle(0, 0, this.getSize().width, 160);
        }

        return new Dimension(bounds.width, bounds.height);
    }

    /**
     * Every matching SelectableItem changes, so duplicate names are all affected. Entries of other
     * types are skipped, and setSelectedItem receives the wrapped value, not the wrapper.
     */
    public final void selectItem(String name, boolean selected) {
		for (Object item : this.data) {
			if (item instanceof SelectableItem) {
				Object value;
				if ((value = ((SelectableItem) item).value).toString().equalsIgnoreCase(name)) {
					this.setSelectedItem(value, selected);
				}
			}
		}
    }
}
