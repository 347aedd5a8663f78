/*
 * Prints queued orders one at a time over the detected connection. addReceipt appends an order to
 * a persistent queue. process takes each order, prints it through the subclass's printReceipt, and
 * only then removes it, until running turns false.
 */
package unnamed;

public abstract class SalesEcrConnection extends EcrConnection {
    // persistent list
    public FileBackedQueue persistentList;
    public Validator printer;

    public SalesEcrConnection(String lastDetectedKey) {
        // For key "shop", the detection key becomes "shop_last_detected_" and the queue name
        // becomes "shop_persistent_list_".
        super(lastDetectedKey + "_last_detected_");
        printer = new Validator();
        persistentList = new FileBackedQueue(lastDetectedKey + "_persistent_list_");
    }

    @Override
    protected final void process() {

        AppLogger.warning(this, "ECR: STARTING TO SELL");
        while (running) {
            OrderItem order = null;
            try {
                order = persistentList.take();
                if (running) {

                    printReceipt(order);

                    // Removed only after printing returns. An order interrupted by a forced
                    // termination, or taken after a stop, stays in the queue.
                    persistentList.remove(order);
                } else break;
            } catch (ForcedTerminationException exception) {
                AppLogger.warning(this, ">>>>>>>>>>>>>>>>>>>>>>>>> ECR CLOSED <<<<<<<<<<<<<<<<<<<<<<<<<");
                break;
            } catch (Exception e) {
                e.printStackTrace();
                // Any other failure is printed and the order is removed before the loop continues.
                persistentList.remove(order);
            }
        }
        // Reached after a stop or a forced termination. Closes the connection and clears running.
        stopEcr();
    }

    public final void addReceipt(OrderItem order) {
        persistentList.add(order);
    }

    // DESIGN OVERRIDABLES
    @Override
    public String getThreadName() {
        return "Ecr Printing Thread";
    }

    // DESIGN NEEDTOIMPLEMENTS
    public abstract void printReceipt(OrderItem order) throws ForcedTerminationException;

    // LOGIC UTILS
    public final void printLine(String text) {
        if (printer != null) printer.log(text);
    }
}
