/*
 * Builds a command of type 0x45 whose data is the single character 2.
 */
package unnamed;

/**
 * Raport periodic.
 */
public final class PeriodicReportCommand extends EcrCommand {

    public PeriodicReportCommand() {
        this.type = 0x45;
        data = "2".getBytes();
    }
}
