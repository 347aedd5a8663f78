/*
 * Base for Swing dialogs: it supplies constructors for frame-owned, dialog-owned and ownerless
 * dialogs, binds ESCAPE on every root pane to dispose the dialog, and offers helpers to place,
 * pack and show it. Subclasses report the outcome through isCanceled, which starts true and stays
 * so unless a subclass clears it. The static getDialog factories wrap any component in a plain
 * JDialog laid out in a single GridBag cell.
 */
package unnamed;

import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.Window;

import javax.swing.InputMap;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JRootPane;
import javax.swing.KeyStroke;

public abstract class BaseDialog extends JDialog{

	/**
	 * Starts true and only a subclass can clear it, so a dialog closed with ESCAPE still reads as
	 * canceled.
	 */
	protected boolean isCanceled = true;

    public BaseDialog(boolean modal, Frame owner, String title) {
        super(owner, title, modal);
    }

    public BaseDialog(boolean modal, Dialog owner, String title) {
        super(owner, title, modal);
    }

    /** A modal dialog with no owner. */
    public BaseDialog(String title) {
        this(true, (Frame) null, title);
    }

    /** Places the dialog at ((screen width - width) / divX, (screen height - height) / divY). */
    protected void center(double divX, double divY) {
        // Divisors of 2 centre the dialog; e.g. a 1920-wide screen, a 400-wide dialog and divX 2
        // give x = 760. A dialog wider than the screen gives a negative coordinate.
        Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
        setLocation((int) ((screen.width - getWidth()) / divX), (int) ((screen.height - getHeight()) / divY));
    }
    
    /**
     * Packing must come before positioning, because placement uses the packed size; a null
     * component centres the dialog on screen. For a modal dialog, setVisible blocks until the
     * dialog closes.
     */
    protected void initialize(Component relativeTo) {
    	this.setResizable(false);
    	
    	pack();
    	
        this.setLocationRelativeTo(relativeTo);
        this.setVisible(true);
        
    }

    @Override
    protected JRootPane createRootPane() {
        // JDialog calls this while it is being constructed. Input-map condition 2 is
        // WHEN_IN_FOCUSED_WINDOW, so ESCAPE fires from whichever child holds focus.
        JRootPane pane;
        KeyStroke escapeKey = KeyStroke.getKeyStroke("ESCAPE");
        DisposeAction disposeAction = new DisposeAction(this);
        // ESCAPE closes the dialog whenever it is focused
        (pane = new JRootPane()).getInputMap(2).put(escapeKey, "ESCAPE");
        pane.getActionMap().put("ESCAPE", disposeAction);
        return pane;
    }

    public boolean isCanceled() {
        return this.isCanceled;
    }

    protected JButton getDialogButton(String text) {
        JButton button;
        InputMap inputMap;
        // ENTER presses the button like SPACE does
        if((inputMap = (button = new JButton(text)).getInputMap()) != null) {
            // Key code 10 is VK_ENTER; the boolean picks the press (false) or release (true)
            // stroke, and both are needed for a full click.
            inputMap.put(KeyStroke.getKeyStroke(10, 0, false), "pressed");
            inputMap.put(KeyStroke.getKeyStroke(10, 0, true), "released");
        }

        return button;
    }

    /**
     * Returns null for an owner that is neither a Frame nor a Dialog, e.g. a JWindow. A null owner
     * gives an ownerless dialog. The content is laid out and the dialog is packed and positioned
     * but not shown.
     */
    public static JDialog getDialog(boolean modal, Component content, Window owner, String title) {
        JDialog dialog;
        if (owner != null) {
            if (owner instanceof Frame) {
                dialog = new JDialog((Frame)owner, title, modal);
            } else {
                if (!(owner instanceof Dialog)) {
                    return null;
                }
                dialog = new JDialog((Dialog)owner, title, modal);
            }
        } else {
            dialog = new JDialog((Frame) null, title, modal);
        }

        initDefaultDialog(dialog, content, owner);
        return dialog;
    }

    /**
     * Builds a modeless, ownerless dialog, positioned relative to null and so centred on screen.
     */
    public static JDialog getDialog(Component content, String title) {
        JDialog dialog;
        (dialog = new JDialog()).setTitle(title);
        initDefaultDialog(dialog, content, (Component)null);
        return dialog;
    }

    /**
     * Puts the content in one cell with full weight and a 2-pixel inset, so it grows with the
     * dialog; fill 1 is BOTH and anchor 10 is CENTER.
     */
    private static void initDefaultDialog(JDialog dialog, Component content, Component relativeTo) {
        dialog.setLayout(new GridBagLayout());
        GridBagConstraints constraints;
        (constraints = new GridBagConstraints()).fill = 1;
        constraints.insets = new Insets(2, 2, 2, 2);
        constraints.weightx = 1.0D;
        constraints.weighty = 1.0D;
        constraints.gridheight = 1;
        constraints.gridwidth = 1;
        constraints.anchor = 10;
        constraints.gridy = 0;
        constraints.gridx = 0;
        dialog.add(content, constraints);
        dialog.pack();
        dialog.setLocationRelativeTo(relativeTo);
    }
}
