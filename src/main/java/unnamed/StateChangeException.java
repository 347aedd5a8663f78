/*
 * Carries a target PrinterState and a growing list of fiscal commands that were not printed;
 * CommandHandler.handle declares it.
 */
package unnamed;

import java.util.Vector;

public final class StateChangeException extends Exception {
    private PrinterState newState;
    private Vector<FiscalCommand> notPrintedCommands = new Vector<FiscalCommand>();

    public StateChangeException(PrinterState aState) {
        newState = aState;
    }

    public final PrinterState getNewState() {

        return newState;
    }

    public final void addNotPrintedCommand(FiscalCommand aC) {
        notPrintedCommands.add(aC);
    }

    /**
     * Returns the live list, which starts empty.
     */
    public final Vector<FiscalCommand> getNotPrintedCommands() {
        return notPrintedCommands;
    }
}
