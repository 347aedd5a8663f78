/*
 * Background session: detect the register with dialogs enabled, call
 * FiscalPrinterDriver2.getInstance, then run process only if detection succeeded.
 */
package unnamed;

final class ConnectionThread extends Thread {
    private EcrConnection ecr;

    ConnectionThread(EcrConnection driver) {
        super();
        this.ecr = driver;
    }

    @Override
    public final void run() {
        boolean detected = ecr.detectEcr(true);

        FiscalPrinterDriver2.getInstance();

        if (detected) ecr.process();

    }
}
