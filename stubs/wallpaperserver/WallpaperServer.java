package wallpaperserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Arrays;

/**
 * Stand-in for the wallpaper server: serves each tier's list at /standard/ and /premium/ (the
 * file names in that tier's folder, one a line) and the image files, e.g. /standard/1.png.
 * Start it with main(port, folder) or start(port, folder) on this machine's loopback address;
 * port 0 picks a free port. address(server) is the base address the setting wallpaper_server takes.
 */
public class WallpaperServer {
    public static void main(String[] args) throws IOException {
        HttpServer server = start(Integer.parseInt(args[0]), new File(args.length > 1 ? args[1] : "stubs/wallpapers"));
        System.out.println("Wallpaper server on " + address(server));
    }

    public static String address(HttpServer server) {
        return "http://" + server.getAddress().getAddress().getHostAddress() + ":" + server.getAddress().getPort();
    }

    public static HttpServer start(int port, final File folder) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                File file = new File(folder, exchange.getRequestURI().getPath());
                byte[] body;
                if (file.isDirectory()) {
                    String[] names = file.list();
                    Arrays.sort(names);
                    StringBuilder list = new StringBuilder();
                    for (String name : names) {
                        list.append(name).append('\n');
                    }
                    body = list.toString().getBytes("UTF-8");
                } else if (file.isFile()) {
                    body = Files.readAllBytes(file.toPath());
                } else {
                    exchange.sendResponseHeaders(404, -1);
                    exchange.close();
                    return;
                }
                exchange.sendResponseHeaders(200, body.length);
                OutputStream out = exchange.getResponseBody();
                out.write(body);
                out.close();
            }
        });
        server.start();
        return server;
    }
}
