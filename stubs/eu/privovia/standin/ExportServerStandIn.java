// Stand-in for the remote export (document) server that PrivoviaClient / ExportGsonClient talk to; not the real
// thing. Loopback only (127.0.0.1), plain TCP, everything kept in memory. It stores what clients file (nodes, tags,
// microsheets, files, licence requests included) and answers nothing by itself: it issues no licence.
package eu.privovia.standin;

import com.google.code.gsonrmi.Parameter;
import com.google.code.gsonrmi.RpcRequest;
import com.google.code.gsonrmi.RpcResponse;
import com.google.code.gsonrmi.transport.tcp.SecureTcpProxy;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import eu.privovia.export.dao.NodeFilter;
import eu.privovia.export.dao.PrivoviaFile;
import eu.privovia.export.dao.PrivoviaMicrosheet;
import eu.privovia.export.dao.PrivoviaNode;
import eu.privovia.export.dao.SchemaBean;
import eu.privovia.export.dao.Users;
import eu.privovia.export.utils.Utils;
import eu.privovia.filetransfer.FileTransferJob;
import eu.privovia.filetransfer.FileTransferStatusListener;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.lang.reflect.Type;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * RPC port: login, channel manager and user channels share one port (openChannel answers it).
 * File port: the Java-serialization transfer protocol of FileTransferClient.
 * Start: {@code java eu.privovia.standin.ExportServerStandIn rpcPort filePort email password [email password...]}
 */
public final class ExportServerStandIn implements Closeable {

	public static final String HOST = "127.0.0.1";
	private static final Gson GSON = SecureTcpProxy.GSON;
	private static final Type TAGS = new TypeToken<Map<String, List<String>>>() {}.getType();
	private static final Type SHEETS = new TypeToken<Map<String, List<Map<String, String>>>>() {}.getType();
	private static final Type IDS = new TypeToken<List<Long>>() {}.getType();

	private static final class Node {
		Long id, parent;
		String schema, title, description;
		Map<String, List<String>> tags = new LinkedHashMap<String, List<String>>();
		Map<String, List<Map<String, String>>> sheets = new LinkedHashMap<String, List<Map<String, String>>>();
		List<PrivoviaFile> files = new ArrayList<PrivoviaFile>();
	}

	private final ServerSocket rpcSocket, fileSocket;
	private final Set<Socket> open = Collections.newSetFromMap(new ConcurrentHashMap<Socket, Boolean>());
	private final Map<String, String> passwords = new ConcurrentHashMap<String, String>();
	private final Map<String, Users> users = new ConcurrentHashMap<String, Users>();
	private final Map<String, Users> sessions = new ConcurrentHashMap<String, Users>();
	private final Map<Long, Node> nodes = new LinkedHashMap<Long, Node>();
	private final Map<String, Long> pending = new ConcurrentHashMap<String, Long>(); // file key -> node
	private final Map<String, PrivoviaFile> pendingFiles = new ConcurrentHashMap<String, PrivoviaFile>();
	private final Map<String, byte[]> contents = new ConcurrentHashMap<String, byte[]>();
	private long nextId;

	/** Listens on 127.0.0.1; a port of 0 takes a free one (see {@link #getRpcPort()}, {@link #getFilePort()}). */
	public ExportServerStandIn(int rpcPort, int filePort) throws IOException {
		InetAddress loopback = InetAddress.getByName(HOST);
		rpcSocket = new ServerSocket(rpcPort, 50, loopback);
		fileSocket = new ServerSocket(filePort, 50, loopback);
		daemon("rpc-accept", () -> accept(rpcSocket, true));
		daemon("file-accept", () -> accept(fileSocket, false));
	}

	public int getRpcPort() {
		return rpcSocket.getLocalPort();
	}

	public int getFilePort() {
		return fileSocket.getLocalPort();
	}

	/** Adds an account; each account owns one schema named after its e-mail. */
	public synchronized void addUser(String email, String password) {
		Users u = new Users();
		u.setId(users.size() + 1L);
		u.setLogin_name(email);
		users.put(email, u);
		passwords.put(email, password);
	}

	@Override
	public void close() throws IOException {
		rpcSocket.close();
		fileSocket.close();
		for (Socket s : open) {
			s.close();
		}
	}

	private static void daemon(String name, Runnable r) {
		Thread t = new Thread(r, "ExportServerStandIn-" + name);
		t.setDaemon(true);
		t.start();
	}

	private void accept(ServerSocket server, boolean rpc) {
		while (!server.isClosed()) {
			try {
				Socket s = server.accept();
				open.add(s);
				if (server.isClosed()) { // close() ran between accept and add
					s.close();
				}
				daemon(rpc ? "rpc" : "file", () -> {
					try {
						if (rpc) {
							serveRpc(s);
						} else {
							serveFile(s);
						}
					} catch (Exception e) {
						if (!server.isClosed()) {
							System.err.println("ExportServerStandIn: " + e);
						}
					} finally {
						open.remove(s);
						try {
							s.close();
						} catch (IOException e) {
							// closed already
						}
					}
				});
			} catch (IOException e) {
				// server socket closed
			}
		}
	}

	// ---- RPC -------------------------------------------------------------------------------------------

	private void serveRpc(Socket s) throws IOException {
		BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8));
		Writer out = new OutputStreamWriter(s.getOutputStream(), StandardCharsets.UTF_8);
		String line;
		while ((line = in.readLine()) != null) {
			RpcRequest req = GSON.fromJson(line, RpcRequest.class);
			RpcResponse resp = new RpcResponse();
			resp.id = req.id;
			try {
				resp.result = new Parameter(call(req.method, req.params == null ? new Parameter[0] : req.params));
			} catch (Exception e) {
				resp.error = e;
			}
			out.write(GSON.toJson(resp) + "\n");
			out.flush();
		}
	}

	private static <T> T arg(Parameter[] p, int i, Type type) {
		return i < p.length && p[i] != null ? p[i].<T>getValue(type, GSON) : null;
	}

	private Object call(String method, Parameter[] p) throws Exception {
		switch (method) {
		case "login": {
			String email = arg(p, 0, String.class);
			String password = arg(p, 1, String.class);
			if (email == null || password == null || !password.equals(passwords.get(email))) {
				throw new SecurityException("Invalid e-mail or password");
			}
			String token = UUID.randomUUID().toString();
			sessions.put(token, users.get(email));
			return token;
		}
		case "getSchemasByLoginToken": {
			user((String) arg(p, 0, String.class));
			List<SchemaBean> schemas = new ArrayList<SchemaBean>();
			for (Users u : users.values()) {
				SchemaBean b = new SchemaBean();
				b.setOwner_email(u.getLogin_name());
				b.setLongName(u.getLogin_name());
				b.setIp(HOST);
				b.setPort(getRpcPort());
				schemas.add(b);
			}
			return schemas;
		}
		case "getUserByLoginToken": {
			String token = arg(p, 0, String.class);
			Users u = token == null ? null : sessions.get(token);
			return u != null && schemaExists((String) arg(p, 1, String.class)) ? u : null;
		}
		case "openChannel": // one port serves every channel
			return getRpcPort();
		case "keepAlive":
			return userById((Long) arg(p, 1, Long.class)) != null;
		default:
			return store(method, p);
		}
	}

	private Users user(String token) {
		Users u = token == null ? null : sessions.get(token);
		if (u == null) {
			throw new SecurityException("Not logged in");
		}
		return u;
	}

	private Users userById(Long id) {
		for (Users u : sessions.values()) {
			if (u.getId().equals(id)) {
				return u;
			}
		}
		return null;
	}

	private boolean schemaExists(String schema) {
		for (String email : users.keySet()) {
			if (Utils.escapeForSchema(email).equals(schema)) {
				return true;
			}
		}
		return false;
	}

	/** Document-store operations; the last two parameters are always userId and schema name. */
	private synchronized Object store(String method, Parameter[] p) throws Exception {
		if (p.length < 2 || userById((Long) arg(p, p.length - 2, Long.class)) == null) {
			throw new SecurityException("Not logged in");
		}
		String schema = arg(p, p.length - 1, String.class);
		switch (method) {
		case "saveNode": {
			Long parent = arg(p, 0, Long.class);
			String title = arg(p, 1, String.class);
			if (parent != null) {
				node(parent, schema);
			}
			for (Node n : nodes.values()) {
				if (n.schema.equals(schema) && java.util.Objects.equals(n.parent, parent) && n.title.equals(title)) {
					return n.id;
				}
			}
			Node n = new Node();
			n.id = ++nextId;
			n.parent = parent;
			n.schema = schema;
			n.title = title;
			nodes.put(n.id, n);
			return n.id;
		}
		case "saveDescription":
			node((Long) arg(p, 0, Long.class), schema).description = arg(p, 1, String.class);
			return true;
		case "saveTags": {
			Node n = node((Long) arg(p, 0, Long.class), schema);
			Map<String, List<String>> tags = arg(p, 1, TAGS);
			if (!Boolean.TRUE.equals(arg(p, 2, Boolean.class))) {
				n.tags.clear();
			}
			if (tags != null) {
				for (Map.Entry<String, List<String>> e : tags.entrySet()) {
					List<String> values = n.tags.computeIfAbsent(e.getKey(), k -> new ArrayList<String>());
					if (e.getValue() != null) {
						for (String v : e.getValue()) {
							if (!values.contains(v)) {
								values.add(v);
							}
						}
					}
				}
			}
			return true;
		}
		case "saveMicrosheet": {
			Node n = node((Long) arg(p, 0, Long.class), schema);
			Map<String, List<Map<String, String>>> sheets = arg(p, 1, SHEETS);
			if (!Boolean.TRUE.equals(arg(p, 2, Boolean.class))) {
				n.sheets.clear();
			}
			if (sheets != null) {
				n.sheets.putAll(sheets);
			}
			return true;
		}
		case "getChildrenNodesAPI": {
			Long parent = arg(p, 0, Long.class);
			NodeFilter filter = arg(p, 1, NodeFilter.class);
			List<PrivoviaNode> children = new ArrayList<PrivoviaNode>();
			for (Node n : nodes.values()) {
				if (n.schema.equals(schema) && java.util.Objects.equals(n.parent, parent)
						&& (filter == null || filter.getExcludeTags() == null
								|| Collections.disjoint(n.tags.keySet(), filter.getExcludeTags().keySet()))) {
					PrivoviaNode pn = new PrivoviaNode();
					pn.setId(n.id);
					pn.setTitle(n.title);
					pn.setDescription(n.description);
					children.add(pn);
				}
			}
			return children;
		}
		case "getPrivoviaFilesAPI":
			return new ArrayList<PrivoviaFile>(node((Long) arg(p, 0, Long.class), schema).files);
		case "getMicrosheetsForNodesAPI": {
			List<PrivoviaMicrosheet> result = new ArrayList<PrivoviaMicrosheet>();
			List<Long> ids = arg(p, 0, IDS);
			for (Long id : ids) {
				for (Map.Entry<String, List<Map<String, String>>> e : node(id, schema).sheets.entrySet()) {
					PrivoviaMicrosheet m = new PrivoviaMicrosheet();
					m.setNodeId(id);
					m.setName(e.getKey());
					m.setRows(e.getValue());
					result.add(m);
				}
			}
			return result;
		}
		case "registerFile": {
			Long nodeId = arg(p, 0, Long.class);
			String name = arg(p, 1, String.class);
			Node n = node(nodeId, schema);
			for (PrivoviaFile f : n.files) {
				if (f.getName().equals(name) && !Boolean.TRUE.equals(arg(p, 2, Boolean.class))) {
					throw new IllegalStateException("File exists: " + name);
				}
			}
			PrivoviaFile f = new PrivoviaFile();
			f.setId(++nextId);
			f.setName(name);
			f.setChecksum(arg(p, 3, String.class));
			String key = String.valueOf(f.getId());
			pending.put(key, nodeId);
			pendingFiles.put(key, f);
			return key;
		}
		default:
			throw new UnsupportedOperationException(method);
		}
	}

	private Node node(Long id, String schema) {
		Node n = id == null ? null : nodes.get(id);
		if (n == null || !n.schema.equals(schema)) {
			throw new IllegalArgumentException("No node " + id);
		}
		return n;
	}

	/** Attaches an uploaded file to its node, replacing a file of the same name. */
	private synchronized void attach(String key, byte[] data, String checksum) {
		PrivoviaFile f = pendingFiles.remove(key);
		Node n = nodes.get(pending.remove(key));
		f.setChecksum(checksum);
		for (PrivoviaFile old : new ArrayList<PrivoviaFile>(n.files)) {
			if (old.getName().equals(f.getName())) {
				n.files.remove(old);
				contents.remove(String.valueOf(old.getId()));
			}
		}
		n.files.add(f);
		contents.put(key, data);
	}

	// ---- file transfer ---------------------------------------------------------------------------------

	private void serveFile(Socket s) throws Exception {
		s.setSoTimeout(30 * 1000);
		ObjectOutputStream oos = new ObjectOutputStream(s.getOutputStream());
		oos.flush();
		ObjectInputStream ois = new ObjectInputStream(s.getInputStream());
		FileTransferJob.CommandType command = (FileTransferJob.CommandType) ois.readObject();
		String key = (String) ois.readObject();
		String checksum = (String) ois.readObject();
		if (command == FileTransferJob.CommandType.UPLOAD_TO_SERVER) {
			byte[] data = new byte[(int) ois.readLong()];
			ois.readFully(data);
			boolean ok = sha1(data).equals(checksum) && pending.containsKey(key);
			if (ok) {
				attach(key, data, checksum);
			}
			oos.writeObject(ok ? FileTransferStatusListener.Messages.Transfer_completed
					: FileTransferStatusListener.Messages.Checksum_differs);
			oos.flush();
			return;
		}
		byte[] data = contents.get(key);
		oos.writeLong(data == null ? 0 : data.length);
		oos.flush();
		// the client acknowledges every read with a Long and ends with one Messages: drained meanwhile
		Thread acks = new Thread(() -> {
			try {
				while (!(ois.readObject() instanceof FileTransferStatusListener.Messages)) {
					// progress acknowledgement
				}
			} catch (Exception e) {
				// client gone
			}
		}, "ExportServerStandIn-acks");
		acks.setDaemon(true);
		acks.start();
		for (int off = 0; data != null && off < data.length; off += 64 * 1024) {
			oos.write(data, off, Math.min(64 * 1024, data.length - off));
			oos.flush();
		}
		acks.join(35 * 1000);
	}

	private static String sha1(byte[] data) throws Exception {
		return String.format("%040x", new BigInteger(1, MessageDigest.getInstance("SHA-1").digest(data)));
	}

	public static void main(String[] args) throws Exception {
		if (args.length < 4 || args.length % 2 != 0) {
			System.err.println("usage: ExportServerStandIn rpcPort filePort email password [email password ...]");
			System.exit(2);
		}
		ExportServerStandIn server = new ExportServerStandIn(Integer.parseInt(args[0]), Integer.parseInt(args[1]));
		for (int i = 2; i < args.length; i += 2) {
			server.addUser(args[i], args[i + 1]);
		}
		System.out.println("Export server stand-in on " + HOST + ": rpc " + server.getRpcPort() + ", files "
				+ server.getFilePort());
		Thread.currentThread().join();
	}
}
