/*
 * Shows a grid of large buttons, one per given object, plus an optional extra entry meaning all.
 * Pressing a button makes ChoiceButtonListener store that button's object in selected and dispose
 * the dialog. Callers read the result through getSelected or isAll.
 */
package unnamed;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JLabel;

/**
 * Having a set of <i>okay</i> buttons for a user to choose from, this class
 * is a perfect tool to help you with a quick multiple choice dialog.
 *
 */

public final class ChoiceDialog extends BaseDialog {

    Object selected = null;

    /**
     * isAll compares with equals, so any caller object whose text equals this message also counts
     * as the all choice.
     */
    private String allObject = new String(UiMessages.all);

    public ChoiceDialog(int columns, Vector objects, boolean addAll) {
        super("Alegeti unul din urmatoarele");
        // The extra entry is appended to the caller's own Vector, so that Vector grows by one.
        if (addAll) objects.add(allObject);
        display(objects, columns);
    }

    private void display(Vector objects, int columns) {
        setLayout(new GridBagLayout());
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.fill = GridBagConstraints.BOTH;
        gbc.insets = new Insets(10, 10, 10, 10);
        gbc.weightx = 1d;
        gbc.weighty = 1d;
        gbc.gridheight = 1;
        gbc.gridwidth = 1;
        gbc.anchor = GridBagConstraints.CENTER;
        gbc.gridx = 0; gbc.gridy = 0;
        gbc.weightx = 0; gbc.weighty = 0;
        JLabel dummyLabel = new JLabel("");
        add(dummyLabel, gbc);
        gbc.weightx = 1d; gbc.weighty = 1d;
        JButton button = null;
        for ( Object object : objects ) {
            String text = "<html><center>&nbsp;<br>" + object.toString() + "<br>&nbsp;</center></html>";
            button = new JButton(text);
            button.addActionListener(new ChoiceButtonListener(this, object));
            add(button, gbc);
            gbc.gridx = gbc.gridx + 1;
            // Wraps to a new row after every columns buttons; with columns 3, the fourth object
            // lands at gridx 0, gridy 1.
            if ( gbc.gridx == columns ) {
                gbc.gridx = 0; gbc.gridy++;
            }
        }
        pack();
        // Giving focus to the empty label keeps any button from starting focused.
        dummyLabel.requestFocusInWindow();
        center(2d, 2d);
        setVisible(true);
    }

    public final boolean isAll() {
        // If no button was pressed, selected stays null, and that counts as all.
        if ( selected == null ) return true;
        return selected.equals(allObject);
    }

    public final Object getSelected() {
        return selected;
    }

}
