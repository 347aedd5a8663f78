package unnamed;

import java.util.Vector;

import javax.swing.JList;
import javax.swing.ListModel;
import javax.swing.ListSelectionModel;

/**
 * Extension for a simple java swing jlist. 
 * Difference is this extended class supports check boxes for each of its cells. <br>
 * The hosted items must be {@link SelectableItem} instances.<br>
 */

public final class CheckBoxList extends JList {

    /**
     * Read by the cell renderer for optional colour overrides; may not be null once a cell is
     * painted.
     */
    final CheckBoxSelectPanel owner;

    public CheckBoxList(CheckBoxSelectPanel owner, ListModel dataModel) {
        super(dataModel);
        this.owner = owner;
        init();
    }

    public CheckBoxList(CheckBoxSelectPanel owner, Object[] listData) {
        super(listData);
        this.owner = owner;
        init();
    }

    public CheckBoxList(CheckBoxSelectPanel owner, Vector listData) {
        super(listData);
        this.owner = owner;
        init();
    }

    public CheckBoxList(CheckBoxSelectPanel owner) {
        super();
        this.owner = owner;
        init();
    }

    /**
     * Every constructor calls this; one selected row is required because toggling acts on the
     * selected index.
     */
    public final void init() {
        setCellRenderer(new CheckBoxCellRenderer(this));
        setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        addMouseListener(new CheckBoxToggleListener());
        // Two separate listener instances; neither keeps state, so this is equivalent to sharing
        // one.
        addKeyListener(new CheckBoxToggleListener());
    }

}
