/*
 * Adapts a Generic device to EcrCallback. Messages and confirmations go to dialogs on the main
 * window only when the device's errorNotifications flag is set. Sold-item notices fan out to each
 * of the device's eventListeners.
 */
package unnamed;

import ro.ixsanix.ecr.datecsgen3.Generic;

public final class GenericEcrCallbacks implements EcrCallback {

    private Generic ecrDevice;

    public GenericEcrCallbacks(Generic ecrDevice) {
        this.ecrDevice = ecrDevice;
    }

    @Override
    public final void displayMessage(String message) {
        if (ecrDevice.errorNotifications) {
            EcrHelper.showMessageFrame(AppWindow.mainFrame, message, UiMessages.attention);
        }

    }

    @Override
    public final boolean confirm(String message) {
        if (ecrDevice.errorNotifications) {
            return (EcrHelper.confirmDialogFrame(AppWindow.mainFrame, message, UiMessages.confirmation));
        } else {
            // With notifications off, every confirmation counts as accepted.
            return true;
        }

    }

    @Override
    public final void onItemSold(int index, int quantity, String orderKey, boolean cached) {
        for (final ReceiptLogger2 listener : this.ecrDevice.eventListeners) {
            BonStatus status = BonStatus.BON_SELLED_NORMALLY;
            listener.writeReceiptLog(index, quantity, orderKey, cached);
        }

    }

}
