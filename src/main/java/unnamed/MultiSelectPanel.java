/*
 * Swing picker for several values. The constructor wraps each item in an unchecked SelectableItem
 * and lays out a read-only text field with an arrow button. The button opens a JPopupMenu holding
 * the subclass's getPopupPanel, and when that popup hides the text is rebuilt from the checked
 * values. getSelectedItems returns the checked values in the constructor's order.
 */
package unnamed;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Collection;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JTextField;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

/**
 * A read-only text showing the selected values and an arrow button that opens a popup
 * (getPopupPanel) where the values are checked. Each value is kept wrapped as a SelectableItem.
 */
public abstract class MultiSelectPanel extends JPanel
{
  /**
   * Holds SelectableItem wrappers in constructor order; when the popup panel flips selected
   * directly, the text catches up only when the popup hides.
   */
  protected Vector data = new Vector();

  private JTextField text;

  public MultiSelectPanel(Collection items, int columns)
  {
    super(new BorderLayout());
    for (Object item : items)
      data.add(new SelectableItem(item, false));

    text = new JTextField(columns);
    text.setEditable(false);
    JButton arrow = new JButton("\u25BC");
    arrow.setMargin(new java.awt.Insets(0, 2, 0, 2));
    arrow.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent e)
      {
        showPopup();
      }
    });
    add(text, BorderLayout.CENTER);
    add(arrow, BorderLayout.EAST);
  }

  /**
   * Called each time the popup opens, so each opening can get a new component.
   */
  protected abstract Component getPopupPanel();

  protected Dimension getPopupSize(Component popup)
  {
    return popup.getPreferredSize();
  }

  private void showPopup()
  {
    JPopupMenu menu = new JPopupMenu();
    Component popup = getPopupPanel();
    // The size is fixed before the component is added; subclasses override getPopupSize to change
    // it.
    popup.setPreferredSize(getPopupSize(popup));
    menu.add(popup);
    menu.addPopupMenuListener(new PopupMenuListener() {
      @Override
      public void popupMenuWillBecomeVisible(PopupMenuEvent e)
      {
      }

      @Override
      public void popupMenuWillBecomeInvisible(PopupMenuEvent e)
      {
        refreshText();
      }

      @Override
      public void popupMenuCanceled(PopupMenuEvent e)
      {
      }
    });
    // Opens at the panel's left edge, just below its bottom.
    menu.show(this, 0, getHeight());
  }

  private void refreshText()
  {
    StringBuilder sb = new StringBuilder();
    // E.g. checked values "a" and "b" give "a, b"; with none checked the text becomes empty.
    for (Object v : getSelectedItems())
      sb.append(sb.length() > 0 ? ", " : "").append(v);
    text.setText(sb.toString());
  }

  public void setSelectedItem(Object value, boolean selected)
  {
    for (Object o : data)
    {
      SelectableItem item = (SelectableItem) o;
      // Matches null against null, and every equal entry is switched, including duplicates.
      if (item.value == null ? value == null : item.value.equals(value))
        item.setSelected(selected);
    }
    // Runs once per value, so setSelectedItems rebuilds the text once for each value it gets.
    refreshText();
  }

  public void setSelectedItems(Collection values, boolean selected)
  {
    for (Object value : values)
      setSelectedItem(value, selected);
  }

  public Vector getSelectedItems()
  {
    Vector result = new Vector();
    for (Object o : data)
    {
      SelectableItem item = (SelectableItem) o;
      if (item.selected)
        result.add(item.value);
    }
    return result;
  }
}
