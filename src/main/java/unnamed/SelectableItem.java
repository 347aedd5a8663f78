package unnamed;

/**
 * A value of a MultiSelectPanel together with its check state.
 */
public final class SelectableItem
{
  public Object value;
  public boolean selected;

  public SelectableItem(Object value, boolean selected)
  {
    this.value = value;
    this.selected = selected;
  }

  public final void setSelected(boolean selected)
  {
    this.selected = selected;
  }

  @Override
  public final String toString()
  {
    // String.valueOf shows a null value as "null" instead of throwing, so the item can still be
    // rendered.
    return String.valueOf(value);
  }
}
