/*
 * Lets a connection show messages, ask for confirmation and report sold items or documents.
 */
package unnamed;

public interface EcrCallback {

    public void displayMessage(String message);

    public boolean confirm(String message);

    public void onItemSold(int index, int quantity, String orderKey, boolean cached);

}
