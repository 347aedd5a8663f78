/*
 * Builds a command of type 0x45 whose data is the single character 0.
 */
package unnamed;

/**
 * Raport zilnic.
 */
public final class DailyReportCommand extends EcrCommand {

    public DailyReportCommand() {
        this.type = 0x45;
        data = "0".getBytes();
    }
}
