// Stand-in for a remote ECR print server (not the real server): the HTTP endpoint that client.Generic talks to,
// worked out from client.Generic and ReceiptCallback.fetchUrl/postForm. It listens on 127.0.0.1 only.
// GET  /ecrPrint/all?verify=on      -> "OK" (the server and its register are up)
// POST /ecrPrint/all, body xml=...  -> keeps the decoded receipt XML, answers "OK"
//   java -cp $CP ro.ixsanix.standin.PrintServerStandIn <port>     (port 0 = a free port; the port is printed)
package ro.ixsanix.standin;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public final class PrintServerStandIn implements AutoCloseable {

    private final HttpServer server;
    private final List<String> receipts = new ArrayList<String>();

    public PrintServerStandIn(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/ecrPrint/all", this::handle);
        server.start();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    /** The receipt XML documents posted so far, oldest first. */
    public synchronized List<String> receipts() {
        return new ArrayList<String>(receipts);
    }

    private void handle(HttpExchange ex) throws IOException {
        String answer = "OK";
        if ("POST".equals(ex.getRequestMethod())) {
            String body = read(ex.getRequestBody());
            String xml = null;
            for (String field : body.split("&")) {
                if (field.startsWith("xml=")) xml = URLDecoder.decode(field.substring(4), "UTF-8");
            }
            if (xml == null || !xml.contains("<receipt")) {
                answer = "ERROR";
            } else {
                synchronized (this) {
                    receipts.add(xml);
                }
            }
        }
        byte[] bytes = (answer + "\n").getBytes(StandardCharsets.UTF_8);
        ex.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) b.write(buf, 0, n);
        return new String(b.toByteArray(), StandardCharsets.UTF_8);
    }

    @Override
    public void close() {
        server.stop(0);
    }

    public static void main(String[] args) throws Exception {
        PrintServerStandIn s = new PrintServerStandIn(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("print server stand-in listening on 127.0.0.1:" + s.getPort());
        Thread.currentThread().join();
    }
}
