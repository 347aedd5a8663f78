/*
 * Exercises PrivoviaClient against a local export server that is started once for the class and
 * has a single user. connect logs in and then points the file-transfer client at that server's
 * file port. The tests cover saving and reading back a node, tag filtering, microsheets, an upload
 * and download checked byte for byte, a wrong password, a missing file and a lost connection. The
 * client is one shared instance, so its login state carries from test to test, and each test that
 * needs a session connects again.
 */
package eu.privovia.export.main;

import static org.junit.Assert.*;

import eu.privovia.export.dao.NodeFilter;
import eu.privovia.export.dao.PrivoviaFile;
import eu.privovia.export.dao.PrivoviaMicrosheet;
import eu.privovia.export.dao.PrivoviaNode;
import eu.privovia.filetransfer.FileTransferClient;
import eu.privovia.filetransfer.FileTransferStatusListener;
import eu.privovia.standin.ExportServerStandIn;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.*;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class PrivoviaClientTest {

	private static final String EMAIL = "user.one@mail.example";
	private static ExportServerStandIn server;
	/**
	 * One shared instance, so whichever test ran last decides which server it is connected to.
	 */
	private final PrivoviaClient client = PrivoviaClient.getInstance();

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@BeforeClass
	public static void startServer() throws Exception {
		// Passing 0 for both ports lets the system choose free ones, which getRpcPort and
		// getFilePort report.
		server = new ExportServerStandIn(0, 0);
		server.addUser(EMAIL, "secret-1");
	}

	@AfterClass
	public static void stopServer() throws Exception {
		server.close();
	}

	private static String url(ExportServerStandIn s) {
		return "tcp://127.0.0.1:" + s.getRpcPort();
	}

	/** Logs in; the file-transfer client (fixed port in the code) is pointed at the stand-in's free port. */
	private void connect() throws Exception {
		assertTrue(client.loginAndConnect(url(server), EMAIL, "secret-1", EMAIL));
		// The private "port" field of the file-transfer singleton is set by reflection, because
		// only the RPC port arrives through the url.
		Field port = FileTransferClient.class.getDeclaredField("port");
		port.setAccessible(true);
		port.setInt(FileTransferClient.getInstance(), server.getFilePort());
	}

	private static final class Recorder implements FileTransferStatusListener {
		final List<String> errors = new ArrayList<String>();
		boolean completed;
		public void bytesReceived(long received, long total) {}
		public void interrupted() {}
		public void completed() { completed = true; }
		public void error(String message) { errors.add(message); }
	}

	@Test(timeout = 60000)
	public void savesNodeReadsItBackAndTransfersAFile() throws Exception {
		connect();
		assertTrue(client.connected());
		Long id = client.savePrivoviaNode(null, "from export", true);
		assertTrue(client.savePrivoviaDescription(id, "described", true));
		assertTrue(client.savePrivoviaTags(id, Collections.singletonMap("hdd", Arrays.asList("A1")), false, true));
		Map<String, String> row = Collections.singletonMap("field", "value");
		assertTrue(client.savePrivoviaMicrosheet(id, Collections.singletonMap("Sheet", Arrays.asList(row)), false, true));
		// Saving again with the same parent and title returns the existing id, which is why the
		// root has exactly one child below.
		assertEquals("same parent and title give the same node", id, client.savePrivoviaNode(null, "from export", true));

		List<PrivoviaNode> nodes = client.getChildrenNodes(null, new NodeFilter());
		assertEquals(1, nodes.size());
		assertEquals(id, nodes.get(0).getId());
		assertEquals("from export", nodes.get(0).getTitle());
		assertEquals("described", nodes.get(0).getDescription());
		NodeFilter noHdd = new NodeFilter();
		// The key "hdd" with an empty value list is enough to exclude the node tagged hdd=A1.
		noHdd.setExcludeTags(Collections.singletonMap("hdd", new ArrayList<String>()));
		assertTrue(client.getChildrenNodes(null, noHdd).isEmpty());
		List<PrivoviaMicrosheet> sheets = client.getMicrosheetsForNodes(Arrays.asList(id), false);
		assertEquals("Sheet", sheets.get(0).getName());
		assertEquals(row, sheets.get(0).getRows().get(0));

		// 700 KiB of bytes from seed 7, so every run sends the same content.
		byte[] data = new byte[700 * 1024];
		new Random(7).nextBytes(data);
		File source = tmp.newFile("license.json");
		Files.write(source.toPath(), data);
		// The server stores the given name "original.json", not the local name license.json.
		assertTrue(client.savePrivoviaFile(id, source, new Recorder(), true, "original.json"));
		List<PrivoviaFile> files = client.getPrivoviaFiles(id);
		assertEquals("original.json", files.get(0).getName());
		File target = new File(tmp.getRoot(), "copy.json");
		Recorder recorder = new Recorder();
		client.downloadPrivoviaFile(files.get(0), target, recorder);
		assertTrue(recorder.completed);
		assertArrayEquals(data, Files.readAllBytes(target.toPath()));
	}

	@Test(timeout = 30000)
	public void wrongPasswordGivesNoSchemaAndFalse() throws Exception {
		assertNull(client.login(url(server), EMAIL, "wrong"));
		assertFalse(client.loginAndConnect(url(server), EMAIL, "wrong", EMAIL));
	}

	@Test(timeout = 60000)
	public void missingFileIsReportedAsFileNotFound() throws Exception {
		connect();
		PrivoviaFile missing = new PrivoviaFile();
		// No file was registered under this id, and its checksum stays null.
		missing.setId(987654L);
		missing.setName("original.json");
		Recorder recorder = new Recorder();
		File target = new File(tmp.getRoot(), "missing.json");
		try {
			client.downloadPrivoviaFile(missing, target, recorder);
			fail("download of a missing file must throw");
		} catch (Exception expected) {
		}
		// The listener gets exactly one error, the name of Messages.FileNotFound, and no partial
		// target is left behind.
		assertEquals(Arrays.asList("FileNotFound"), recorder.errors);
		assertFalse(target.exists());
	}

	@Test(timeout = 30000)
	public void connectedIsFalseWhenTheServerNoLongerAnswers() throws Exception {
		ExportServerStandIn other = new ExportServerStandIn(0, 0);
		other.addUser(EMAIL, "secret-2");
		assertTrue(client.loginAndConnect(url(other), EMAIL, "secret-2", EMAIL));
		// After the server closes, connected must report false without a new login.
		other.close();
		assertFalse(client.connected());
	}
}
