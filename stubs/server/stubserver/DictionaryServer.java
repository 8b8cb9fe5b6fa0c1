// Stand-in for the publisher's dictionary server: a small HTTPS file server on 127.0.0.1:443 that
// serves stubs/server/www (dictshortinfo.xml and <appfolder>/<appid>/<dbversion>/dict.db.zip).
// "Range: bytes=N-" gets 206 with the bytes from N, other requests 200, a missing file 404.
// The JVM is pointed at it by stubs/hosts (-Djdk.net.hosts.file) and trusts its key pair, made
// by the build with keytool (-Djavax.net.ssl.trustStore, -Dserver.keystore).
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.InetSocketAddress;
import java.security.KeyStore;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class DictionaryServer {
    public static final File ROOT = new File("stubs/server/www");
    private static final Pattern RANGE = Pattern.compile("bytes=(\\d+)-");
    private static HttpsServer server;

    public static synchronized void start() throws Exception {
        if (server != null) return;
        char[] password = "changeit".toCharArray();
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(System.getProperty("server.keystore", "target/server.p12"))) {
            keyStore.load(in, password);
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(keyStore, password);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(keys.getKeyManagers(), null, null);
        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/", DictionaryServer::serve);
        server.start();
    }

    public static synchronized void stop() {
        if (server == null) return;
        server.stop(0);
        server = null;
    }

    private static void serve(HttpExchange exchange) throws IOException {
        File file = new File(ROOT, exchange.getRequestURI().getPath()).getCanonicalFile();
        if (!file.isFile() || !file.getPath().startsWith(ROOT.getCanonicalPath() + File.separator)) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        long from = 0;
        int status = 200;
        String range = exchange.getRequestHeaders().getFirst("Range");
        if (range != null) {
            Matcher m = RANGE.matcher(range);
            if (m.matches()) {
                from = Long.parseLong(m.group(1));
                status = 206;
            }
        }
        if (from > file.length()) {
            exchange.sendResponseHeaders(416, -1);
            exchange.close();
            return;
        }
        long length = file.length() - from;
        exchange.sendResponseHeaders(status, length == 0 ? -1 : length);
        try (RandomAccessFile in = new RandomAccessFile(file, "r"); OutputStream out = exchange.getResponseBody()) {
            in.seek(from);
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) out.write(buffer, 0, n);
        }
        exchange.close();
    }
}
