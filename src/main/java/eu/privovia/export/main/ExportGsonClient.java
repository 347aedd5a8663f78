/*
 * Calls the export server through one process-wide client object and turns each answer into a Java
 * value. initialize stores the key-store source, adds the "rmi:" prefix to both object names and
 * opens the connection with rebuildGSON; after that, invoke sends each call with a fixed timeout
 * and decodes the answer with the type registered for the callback name. The static schemaName and
 * currentUser are shared state: every save call and registerFile send the user id and schema name
 * as their last two arguments, so both must be set first. An upload registers the file to obtain a
 * transfer key and then passes a job to FileTransferClient; a download checks the SHA-1
 * afterwards, and Outcome records the transfer events that decide both results.
 */
package eu.privovia.export.main;

import com.google.code.gsonrmi.Parameter;
import com.google.code.gsonrmi.transport.tcp.SecureTcpProxy;
import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;

import eu.privovia.export.dao.Microsheet_Query_Result;
import eu.privovia.export.dao.PrivoviaFile;
import eu.privovia.export.dao.PrivoviaMicrosheet;
import eu.privovia.export.dao.PrivoviaNode;
import eu.privovia.export.dao.SchemaBean;
import eu.privovia.export.dao.Users;
import eu.privovia.export.utils.Utils;
import eu.privovia.filetransfer.FileTransferClient;
import eu.privovia.filetransfer.FileTransferJob;
import eu.privovia.filetransfer.FileTransferStatusListener;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.lang.reflect.Type;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * RPC client of the export (document) server. Calls go through the gson-rmi transport to the object
 * named {@link #serverName} at {@link #url}; each answer is decoded to the type its callback names.
 */
public class ExportGsonClient {

	/**
	 * Sent as the last argument of each save and registerFile call; while it is null the server
	 * receives a null schema.
	 */
	public static String schemaName;
	public static String serverIp;
	/**
	 * Set by login only after the server returns a token, so a failed login keeps any earlier
	 * token.
	 */
	public static String loginToken;
	/**
	 * Read through userId(); while it is null every save call sends a null user id.
	 */
	public static Users currentUser;

	/**
	 * 30 000, passed as the timeout of every proxy call made in invoke.
	 */
	private static final int TIMEOUT = 30 * 1000;
	/**
	 * Maps a callback name to the type used to decode its answer; invoke decodes names missing
	 * from this map as JsonElement. The list entries use TypeToken.getParameterized so that Gson
	 * builds SchemaBean, PrivoviaNode and similar elements instead of plain maps.
	 */
	private static final Map<String, Type> CALLBACK_TYPES = new HashMap<String, Type>();
	static {
		CALLBACK_TYPES.put("returnUser", Users.class);
		CALLBACK_TYPES.put("returnInteger", Integer.class);
		CALLBACK_TYPES.put("returnLong", Long.class);
		CALLBACK_TYPES.put("returnBoolean", Boolean.class);
		CALLBACK_TYPES.put("returnString", String.class);
		CALLBACK_TYPES.put("returnMicrosheet_Query_Result", Microsheet_Query_Result.class);
		CALLBACK_TYPES.put("returnSchemaBeanList", TypeToken.getParameterized(List.class, SchemaBean.class).getType());
		CALLBACK_TYPES.put("returnPrivoviaNodeList", TypeToken.getParameterized(List.class, PrivoviaNode.class).getType());
		CALLBACK_TYPES.put("returnPrivoviaFileList", TypeToken.getParameterized(List.class, PrivoviaFile.class).getType());
		CALLBACK_TYPES.put("returnPrivoviaMicrosheetList",
				TypeToken.getParameterized(List.class, PrivoviaMicrosheet.class).getType());
	}

	/**
	 * Created eagerly; initialize changes the fields of this single instance rather than creating
	 * a new one.
	 */
	private static ExportGsonClient instance = new ExportGsonClient();
	/**
	 * Static, so the key store of the most recent initialize call is used by every later rebuild.
	 */
	private static TcpProxyInterface proxyInterface;

	/**
	 * After initialize, serverName and clientName carry the "rmi:" prefix, e.g. "export" becomes
	 * "rmi:export".
	 */
	public String serverName;
	public String clientName;
	public String url;
	/**
	 * Read and replaced only while holding this object's lock; it is null after a failed connect,
	 * and invoke then answers null.
	 */
	private SecureTcpProxy proxy;

	private ExportGsonClient() {
	}

	public static ExportGsonClient getInstance() {
		return instance;
	}

	public static String getServerIp() {
		return serverIp;
	}

	/** Opens the connection to {@code serverName} at {@code url} (tcp://host:port) as {@code clientName}. */
	public static void initialize(String url, String serverName, String clientName, TcpProxyInterface proxy) {
		proxyInterface = proxy;
		instance.url = url;
		instance.serverName = "rmi:" + serverName;
		instance.clientName = "rmi:" + clientName;
		try {
			// A malformed url only prints the stack trace, and the old connection stays in place.
			instance.rebuildGSON(clientName);
		} catch (URISyntaxException e) {
			e.printStackTrace();
		}
	}

	/** Re-opens the connection to the current {@link #url}; on failure later calls answer null. */
	public synchronized void rebuildGSON(String clientName) throws URISyntaxException {
		// Parsing comes first, so a URISyntaxException leaves the current proxy open and
		// unchanged.
		URI uri = new URI(url);
		// The old connection is closed before a new one is opened, so no more than one proxy is
		// held.
		if (proxy != null) {
			try {
				proxy.close();
			} catch (IOException e) {
				// the old connection is dropped anyway
			}
			// Cleared before reconnecting, so a failed connect below leaves null rather than a
			// closed proxy.
			proxy = null;
		}
		try {
			proxy = new SecureTcpProxy(uri.getHost(), uri.getPort(),
					proxyInterface == null ? null : proxyInterface.getKeystore());
		} catch (IOException e) {
			System.err.println("ExportGsonClient: cannot connect to " + url + ": " + e);
		}
	}

	/** Logs in; keeps the token in {@link #loginToken} and returns the schemas the user may open, or null. */
	@SuppressWarnings("unchecked")
	public List<SchemaBean> login(String email, String password) {
		// A null token covers both rejected credentials and a failed call, and in either case
		// nothing else is requested.
		String token = (String) invoke("login", "returnString", email, password);
		if (token == null) {
			return null;
		}
		loginToken = token;
		return (List<SchemaBean>) invoke("getSchemasByLoginToken", "returnSchemaBeanList", token);
	}

	/** Synchronous call; the result decoded to the type the callback names, or null on error or timeout. */
	public Object invoke(String method, String callbackName, Object... params) {
		// The reference is copied under the lock so that rebuildGSON cannot swap it in the middle
		// of the read. The call itself runs outside the lock, so a slow call does not block a
		// rebuild or other calls.
		SecureTcpProxy p;
		synchronized (this) {
			p = proxy;
		}
		if (p == null) {
			return null;
		}
		try {
			Parameter result = p.call(clientName, serverName, method, TIMEOUT, params);
			// A null answer is reported the same way as a failure.
			if (result == null) {
				return null;
			}
			// Callers must cast the result to the type registered for their callback name; a wrong
			// cast fails in the caller, outside this try.
			Type type = CALLBACK_TYPES.get(callbackName);
			return result.getValue(type == null ? JsonElement.class : type, SecureTcpProxy.GSON);
		} catch (Exception e) {
			System.err.println("ExportGsonClient: " + method + " failed: " + e);
			return null;
		}
	}

	/**
	 * Null when no user is set, and the server then receives a null id.
	 */
	private Long userId() {
		return currentUser == null ? null : currentUser.getId();
	}

	public Long saveNode(Long parentId, String title, Boolean isPublic) {
		return (Long) invoke("saveNode", "returnLong", parentId, title, isPublic, userId(), schemaName);
	}

	public Boolean saveDescription(Long nodeId, String description, Boolean isPublic) {
		return (Boolean) invoke("saveDescription", "returnBoolean", nodeId, description, isPublic, userId(), schemaName);
	}

	public Boolean saveTags(Long nodeId, Map<String, List<String>> tags, boolean append, boolean isPublic) {
		return (Boolean) invoke("saveTags", "returnBoolean", nodeId, tags, append, isPublic, userId(), schemaName);
	}

	public Boolean saveMicrosheet(Long nodeId, Map<String, List<Map<String, String>>> sheets, boolean append,
			Boolean isPublic) {
		return (Boolean) invoke("saveMicrosheet", "returnBoolean", nodeId, sheets, append, isPublic, userId(), schemaName);
	}

	public Boolean saveFile(File localFile, Long nodeId, FileTransferStatusListener listener, boolean overwrite)
			throws FileNotFoundException {
		return saveFileWithComment(localFile, nodeId, listener, overwrite, localFile.getName());
	}

	/**
	 * Registers the file with the node under the name {@code comment} (the local name when null) and
	 * uploads it; true only when the server confirmed the transfer.
	 */
	public Boolean saveFileWithComment(File localFile, Long nodeId, FileTransferStatusListener listener,
			boolean overwrite, String comment) throws FileNotFoundException {
		// Directories and missing paths are rejected before any server call is made.
		if (!localFile.isFile()) {
			throw new FileNotFoundException(localFile.getPath());
		}
		try {
			// The same SHA-1 is sent to registerFile and put into the job, so the server and the
			// transfer both know the expected content.
			String checksum = Utils.getSha1Checksum(localFile);
			// E.g. comment null and local file report.json gives the stored name "report.json".
			String name = comment != null ? comment : localFile.getName();
			String key = (String) invoke("registerFile", "returnString", nodeId, name, overwrite, checksum, userId(),
					schemaName);
			// No key means the file was not registered or the call failed, and nothing is
			// uploaded.
			if (key == null) {
				return false;
			}
			Outcome outcome = new Outcome(listener);
			// Success is read from outcome as soon as uploadFile returns, so it counts only the
			// events delivered by then.
			FileTransferClient.uploadFile(FileTransferClient.getInstance(),
					job(FileTransferJob.CommandType.UPLOAD_TO_SERVER, key, checksum, localFile, outcome));
			// True needs a completed event and no error or interrupted event; a completed event
			// after an error still gives false.
			return outcome.completed && outcome.error == null;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * Downloads the file to {@code target}; throws unless the transfer completed and the target's SHA-1
	 * is the server's (a failed target is removed).
	 */
	public void downloadFile(PrivoviaFile file, File target, FileTransferStatusListener listener) throws Exception {
		Outcome outcome = new Outcome(listener);
		try {
			// The remote key is the file id in decimal, e.g. 42 gives "42"; the server's checksum
			// goes into the job.
			FileTransferClient.downloadFile(FileTransferClient.getInstance(), job(
					FileTransferJob.CommandType.DOWNLOAD_FROM_SERVER, String.valueOf(file.getId()), file.getChecksum(),
					target, outcome));
		} finally {
			// This check runs in finally, so it also runs when downloadFile throws; that exception
			// then still propagates and skips the throw below. The || order computes the SHA-1
			// only after a clean, completed transfer to a regular file, and a file whose checksum
			// is null never matches, so its target is removed.
			if (!outcome.completed || outcome.error != null || !target.isFile()
					|| !Utils.getSha1Checksum(target).equals(file.getChecksum())) {
				target.delete();
				// An error message reported by the transfer is kept, and the generic text is used
				// only when there was none.
				if (outcome.error == null) {
					outcome.error = "transfer not completed";
				}
			}
		}
		if (outcome.error != null) {
			throw new IOException("Download of " + file.getName() + " failed: " + outcome.error);
		}
	}

	/**
	 * Builds the job shared by uploads and downloads; the local file is passed as its absolute
	 * path.
	 */
	private static FileTransferJob job(FileTransferJob.CommandType type, String key, String checksum, File local,
			FileTransferStatusListener listener) {
		FileTransferJob job = new FileTransferJob();
		job.commandType = type;
		job.remoteFile = key;
		job.checksum = checksum;
		job.localPath = local.getAbsolutePath();
		job.listener = listener;
		return job;
	}

	/** Passes the transfer events on to the caller's listener and remembers how the transfer ended. */
	private static final class Outcome implements FileTransferStatusListener {

		private final FileTransferStatusListener target;
		/**
		 * Volatile so that values written on the thread delivering the events are visible to the
		 * thread that checks them after the transfer.
		 */
		private volatile boolean completed;
		private volatile String error;

		Outcome(FileTransferStatusListener target) {
			this.target = target;
		}

		public void bytesReceived(long received, long total) {
			if (target != null) {
				target.bytesReceived(received, total);
			}
		}

		public void interrupted() {
			// An interruption is recorded as the error "interrupted", so the transfer counts as
			// failed.
			error = "interrupted";
			if (target != null) {
				target.interrupted();
			}
		}

		public void completed() {
			completed = true;
			if (target != null) {
				target.completed();
			}
		}

		public void error(String message) {
			// A later error message replaces an earlier one.
			error = message;
			if (target != null) {
				target.error(message);
			}
		}
	}
}
