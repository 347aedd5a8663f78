/*
 * Drives the licence request form end to end on a real Swing dialog. A loopback HTTP server
 * supplies the product and module lists, and LicenseManager2.buildLicense turns ProductInfo into
 * the form's starting data. The test clicks the send button three times. The first two clicks must
 * each raise a message box: one for a missing e-mail, one for a category row chosen as the
 * product. The last click must close the dialog and leave a LicenseFile whose attributes carry the
 * inputs. Message boxes are caught by polling the open windows, because a click that shows one
 * blocks the event thread until it closes.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Window;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

/**
 * The licence request form ("Cere licenta" ends in cerereLicentaImpl, which opens LicenseRequestPanel with the
 * data buildLicense makes from ProductInfo when no licence is loaded). The product and module lists come from a
 * local HTTP server; nothing is sent anywhere.
 */
public class LicenseRequestFormTest {

    /**
     * These are fields rather than locals because the lambda run on the event thread assigns them,
     * and a lambda cannot assign captured local variables.
     */
    private LicenseRequestPanel panel;
    private JDialog dialog;

    /**
     * The timeout also bounds clickForMessage, which polls forever if the expected message box
     * never appears.
     */
    @Test(timeout = 30000)
    public void theFormRefusesAnEmptyMandatoryFieldThenBuildsTheRequest() throws Exception {
        // Port 0 makes the OS pick a free port on loopback, and a backlog of 0 means the system
        // default; the real port is read back when the URLs are built.
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // The list is expected to show "--Aplicatii" as index 0, a category the form rejects, and
        // "fiscalWireBasic=Basic" as index 1, whose key before '=' later appears as tip_aplicatie.
        serve(http, "/apps.txt", "--Aplicatii\nfiscalWireBasic=Basic\nfiscalWirePro=Pro\n");
        serve(http, "/modules.txt", "modulA\nmodulB\n");
        http.start();
        try {
            final String base = "http://127.0.0.1:" + http.getAddress().getPort();
            LicenseInput input = new LicenseInput(null, new StringBuffer("0"), new StringBuffer("30"), new StringBuffer("30"), "DT123456");
            // "DT123456" becomes "ecr_DT123456", the value req.getPcName() must return at the end.
            final StringTransformer pcName = s -> "ecr_" + s; // what EcrMainGui.getPcNameForEcr answers
            final LicenseFile data = LicenseManager2.buildLicense(new ProductInfo("12345678", "DT123456", input), pcName);
            // invokeAndWait returns only after the panel and dialog exist, so find() below sees
            // them; the dialog is non-modal (false) so setVisible does not block the event thread.
            SwingUtilities.invokeAndWait(() -> {
                panel = new LicenseRequestPanel(data, base + "/apps.txt", base + "/modules.txt", pcName, 30, true);
                dialog = new JDialog((Frame) null, "Cerere licenta", false);
                dialog.add(panel);
                dialog.pack();
                // The panel is given its dialog so that a successful send can close it, which the
                // isDisplayable checks rely on.
                panel.setDialog(dialog);
                dialog.setVisible(true);
            });
            AbstractButton send = find(panel, AbstractButton.class, "Trimite cererea");

            // With every field empty, the e-mail check is expected to report first, so validation
            // order matters here.
            assertEquals("Adresa email incorecta", clickForMessage(send));
            panel.emailAddress.setText("client@mail.example");
            panel.chosenApp.setSelectedIndex(0);
            assertEquals("Alegeti un produs nu o categorie de produse", clickForMessage(send));
            // A refused send leaves no result and keeps the dialog open.
            assertNull(panel.getResultLicense());
            assertTrue(dialog.isDisplayable());

            panel.chosenApp.setSelectedIndex(1);
            panel.modulesMultichoiceCombo.selectItem("modulA", true);
            // A plain invokeAndWait is used only because no message box is expected here; if one
            // appeared, doClick would block on it and so would this call, until the timeout.
            SwingUtilities.invokeAndWait(send::doClick);
            LicenseFile req = panel.getResultLicense();
            assertFalse(dialog.isDisplayable());
            assertEquals("DT123456", LicenseManager2.getAttribute(req, "Licenta_App", "hdd_id"));
            assertEquals("fiscalWireBasic", LicenseManager2.getAttribute(req, "Licenta_App", "tip_aplicatie"));
            assertEquals("12345678", LicenseManager2.getCui(req));
            assertEquals("ecr_DT123456", req.getPcName());
            // Exactly one module entry is expected, matching the single selectItem call.
            assertEquals("modulA", req.getAttributes().get("Licenta_Module").get(0).get("nume"));
            assertEquals(1, req.getAttributes().get("Licenta_Module").size());
            Map<String, String> email = req.getAttributes().get("DateContact").get(0);
            assertEquals("client@mail.example", email.get("valoare"));
        } finally {
            // stop(0) closes the server without waiting for exchanges still in progress.
            http.stop(0);
            if (dialog != null) {
                // Runs even after a failed assertion, so no window outlives the test; disposing an
                // already closed dialog is harmless.
                SwingUtilities.invokeAndWait(dialog::dispose);
            }
        }
    }

    /**
     * Every request to the path gets the same body with status 200.
     */
    private static void serve(HttpServer http, String path, String body) {
        http.createContext(path, ex -> {
            byte[] b = body.getBytes(StandardCharsets.UTF_8);
            // The length is the UTF-8 byte count, not the character count, so non-ASCII bodies are
            // framed correctly.
            ex.sendResponseHeaders(200, b.length);
            ex.getResponseBody().write(b);
            ex.close();
        });
    }

    /** Clicks, then closes the message box the click opens and returns its text. */
    private static String clickForMessage(AbstractButton b) throws Exception {
        // invokeLater because the click handler's message box blocks the event thread until it is
        // closed; waiting on it here would deadlock.
        SwingUtilities.invokeLater(b::doClick);
        while (true) {
            // Polls every window every 50 ms; the first showing window that holds a JOptionPane is
            // taken as the click's message.
            for (Window w : Window.getWindows()) {
                JOptionPane pane = w.isShowing() ? find((Container) w, JOptionPane.class, null) : null;
                if (pane != null) {
                    // Disposing the box lets the blocked handler return; the empty invokeAndWait
                    // then waits until the event thread has got past it, so the handler has
                    // finished before the test goes on.
                    SwingUtilities.invokeAndWait(w::dispose);
                    SwingUtilities.invokeAndWait(() -> { });
                    // String.valueOf also covers a message that is not a String.
                    return String.valueOf(pane.getMessage());
                }
            }
            Thread.sleep(50);
        }
    }

    /**
     * A depth-first search in component order that returns the first match, or null if none is
     * found.
     */
    private static <T extends Component> T find(Container c, Class<T> type, String text) {
        for (Component child : c.getComponents()) {
            // When text is non-null, the component is cast to AbstractButton, so a text filter
            // works only with button types.
            if (type.isInstance(child) && (text == null || text.equals(((AbstractButton) child).getText()))) {
                return type.cast(child);
            }
            if (child instanceof Container) {
                T found = find((Container) child, type, text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
