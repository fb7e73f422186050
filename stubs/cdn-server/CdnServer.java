/*
 * Stand-in for the vendor's content server (https://cdn.vendor.example): the remote configuration
 * and country-id files of com.bravimex.config, and the wallpaper catalogue, images and theme zips.
 * It serves the files of a folder over https with the stand-in certificate; a path with no file
 * answers 404. The query string is ignored, and a POST is answered as a GET. On host ads.example it
 * also stands in for the JD ad SDK's ad and config services (ads.example, config.example).
 *
 *   java -Djdk.net.hosts.file=stubs/hosts stubs/cdn-server/CdnServer.java <folder> [host [port]]
 *
 * host defaults to cdn.vendor.example (bound on the address the hosts file gives it), port to 443.
 * The key store is stubs/certs/stand-in.p12 (password changeit), or -Dcdn.keystore=<file>.
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class CdnServer {
    public static void main(String[] args) throws Exception {
        File root = new File(args[0]).getCanonicalFile();
        String host = args.length > 1 ? args[1] : "cdn.vendor.example";
        int port = args.length > 2 ? Integer.parseInt(args[2]) : 443;
        char[] password = "changeit".toCharArray();
        String keyFile = System.getProperty("cdn.keystore", "stubs/certs/stand-in.p12");

        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(keyFile)) {
            keys.load(in, password);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, password);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);

        HttpsServer server = HttpsServer.create(new InetSocketAddress(InetAddress.getByName(host), port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/", exchange -> serve(root, exchange));
        server.start();
        System.out.println("CdnServer serving " + root + " on https://" + host + ":" + port);
    }

    private static void serve(File root, HttpExchange exchange) throws java.io.IOException {
        String path = exchange.getRequestURI().getPath();
        File file = new File(root, path).getCanonicalFile();
        System.out.println(exchange.getRequestMethod() + " " + exchange.getRequestURI());
        if (!file.getPath().startsWith(root.getPath()) || !file.isFile()) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        byte[] body = Files.readAllBytes(file.toPath());
        int status = 200;
        // "Range: bytes=N-" (a resumed download) gets the rest of the file from N
        String range = exchange.getRequestHeaders().getFirst("Range");
        if (range != null && range.matches("bytes=\\d+-")) {
            int from = Math.min(Integer.parseInt(range.substring(6, range.length() - 1)), body.length);
            exchange.getResponseHeaders().set("Content-Range",
                    "bytes " + from + "-" + (body.length - 1) + "/" + body.length);
            body = java.util.Arrays.copyOfRange(body, from, body.length);
            status = 206;
        }
        String name = file.getName();
        exchange.getResponseHeaders().set("Content-Type", name.endsWith(".json") ? "application/json"
                : name.endsWith(".zip") ? "application/zip" : "application/octet-stream");
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
