// Stand-in for the gson-rmi library's SecureTcpProxy (library not served by any registry); not the real thing.
// The real one speaks TLS; this one speaks plain TCP and is meant for loopback only (the key store is ignored).
package com.google.code.gsonrmi.transport.tcp;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;

import com.google.code.gsonrmi.Parameter;
import com.google.code.gsonrmi.RpcRequest;
import com.google.code.gsonrmi.RpcResponse;
import com.google.code.gsonrmi.serializer.ExceptionSerializer;
import com.google.code.gsonrmi.serializer.ParameterSerializer;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

/**
 * A connection to an RPC endpoint: each call is one {@link RpcRequest} JSON line, answered by one
 * {@link RpcResponse} JSON line with the same id.
 */
public class SecureTcpProxy implements Closeable {

	public static final Gson GSON = new GsonBuilder().serializeNulls()
			.registerTypeHierarchyAdapter(Exception.class, new ExceptionSerializer())
			.registerTypeAdapter(Parameter.class, new ParameterSerializer()).create();

	private final Socket socket;
	private final BufferedReader in;
	private final Writer out;
	private int nextId;

	public SecureTcpProxy(String host, int port, KeyStore keystore) throws IOException {
		socket = new Socket(host, port);
		in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
		out = new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8);
	}

	/** Calls {@code method} on {@code dest}; returns the result, throws the error the other side sent. */
	public synchronized Parameter call(String src, String dest, String method, int timeoutMillis, Object... params)
			throws Exception {
		RpcRequest request = new RpcRequest();
		request.id = ++nextId;
		request.src = src;
		request.dest = dest;
		request.method = method;
		request.params = new Parameter[params.length];
		for (int i = 0; i < params.length; i++) {
			request.params[i] = new Parameter(params[i]);
		}
		socket.setSoTimeout(timeoutMillis);
		out.write(GSON.toJson(request) + "\n");
		out.flush();
		while (true) {
			String line = in.readLine();
			if (line == null) {
				throw new EOFException("connection closed by " + socket.getRemoteSocketAddress());
			}
			RpcResponse response = GSON.fromJson(line, RpcResponse.class);
			if (response.id != null && response.id == request.id) {
				if (response.error != null) {
					throw response.error;
				}
				return response.result;
			}
		}
	}

	@Override
	public void close() throws IOException {
		socket.close();
	}
}
