/*
 * Paints every list cell with this one reused check box: it takes the list's selection or normal
 * colors, shows the value's text and checked state, then lets the owning panel's renderer colors
 * override them when that renderer exists. Each cell value must be a SelectableItem, because its
 * selected flag drives the check mark.
 */
package unnamed;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JCheckBox;
import javax.swing.JList;
import javax.swing.ListCellRenderer;
import javax.swing.SwingConstants;

/**
 * <i>Painter</i> for check boxes list.<br>
 * Simple cell renderer for a check box. <br>
 * Colors given by the owner's renderer, when set, override the default ones. 
 * 
 */ 

final class CheckBoxCellRenderer extends JCheckBox implements ListCellRenderer {

    private CheckBoxList checkBoxList;

    public CheckBoxCellRenderer(CheckBoxList checkBoxList) {
        super();
        this.checkBoxList = checkBoxList;
        setHorizontalAlignment(SwingConstants.LEFT);
        setVerticalAlignment(SwingConstants.CENTER);
    }

    @Override
    public final Component getListCellRendererComponent(JList list, Object cellVal, int cellIndex, boolean selected, boolean cellHasFocus) {
        if ( selected ) {
            setBackground(list.getSelectionBackground());
            setForeground(list.getSelectionForeground());
        } else {
            setBackground(list.getBackground());
            setForeground(list.getForeground());
        }
        setText(cellVal.toString());
        setSelected(((SelectableItem) cellVal).selected);
        // Owner colors are applied after the selection colors, so a non-null override also hides
        // the selection highlight, while a null color keeps the list's own value.
        if ( checkBoxList.owner.renderer != null ) {
            Color fg = checkBoxList.owner.renderer.getForegroundColor();
            Color bg = checkBoxList.owner.renderer.getBackgroundColor();
            if ( fg != null ) setForeground(fg);
            if ( bg != null ) setBackground(bg);
        }
        return this;
    }

}
