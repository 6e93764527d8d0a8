/*
 * Opens a server socket on a free loopback port and starts a daemon thread that accepts
 * connections. Each connection gets its own daemon thread running serve, which reads the request
 * line, maps its path to a file under PathUtils.folder through fileOf, and writes either a 404 or
 * the headers and body. PathUtils.folder is read again for every request, so a change to it
 * applies to the next request.
 */
package server;

import android.net.Uri;
import android.webkit.MimeTypeMap;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

import util.PathUtils;

/**
 * Serves the displayed publication's files over HTTP on the loopback interface, so that outside
 * viewers can load them by URL. It starts when its port is first read.
 */
public final class LocalServer {
    /** The port the server listens on (0 when it could not start). */
    public static int port = start();

    private LocalServer() {
    }

    private static int start() {
        try {
            // Port 0 lets the system pick any free port, 50 is the backlog, and binding to the
            // loopback address means only clients on the device can connect.
            final ServerSocket socket = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
            Thread acceptor = new Thread(new Runnable() {
                @Override
                public void run() {
                    accept(socket);
                }
            }, "LocalServer");
            // Daemon threads do not keep the JVM alive, so neither the acceptor nor a handler
            // holds the process open.
            acceptor.setDaemon(true);
            acceptor.start();
            return socket.getLocalPort();
        } catch (IOException e) {
            // A port of 0 tells callers that nothing is listening.
            return 0;
        }
    }

    private static void accept(ServerSocket server) {
        while (!server.isClosed()) {
            try {
                final Socket client = server.accept();
                Thread handler = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        serve(client);
                    }
                });
                handler.setDaemon(true);
                handler.start();
            } catch (IOException e) {
                // Any accept failure ends the loop, and no further connections are taken.
                return;
            }
        }
    }

    private static void serve(Socket client) {
        // Closing the socket after every response matches the Connection: close header, so one
        // request is served per connection.
        try (Socket connection = client) {
            // ISO-8859-1 maps each byte to exactly one char, so the request line is read byte for
            // byte.
            BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), StandardCharsets.ISO_8859_1));
            String request = reader.readLine();
            String line;
            while ((line = reader.readLine()) != null && !line.isEmpty()) {
                // The headers are not needed.
            }
            OutputStream out = connection.getOutputStream();
            // A request line such as "GET /a/b.png HTTP/1.1" splits into method, target and
            // version; a stream that ends before any line gives an empty array and a 404.
            String[] parts = request == null ? new String[0] : request.split(" ");
            File file = parts.length > 1 ? fileOf(parts[1]) : null;
            if (file == null || !file.isFile()) {
                out.write("HTTP/1.1 404 Not Found\r\nContent-Length: 0\r\nConnection: close\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
                return;
            }
            // For "b.png" the extension is "png"; an extension with no known type is sent as
            // application/octet-stream.
            String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(file.getName()));
            out.write(("HTTP/1.1 200 OK\r\nContent-Type: " + (type != null ? type : "application/octet-stream")
                    + "\r\nContent-Length: " + file.length() + "\r\nAccess-Control-Allow-Origin: *\r\nConnection: close\r\n\r\n")
                    .getBytes(StandardCharsets.ISO_8859_1));
            // Every other method gets the same headers, with the length, but no body.
            if (parts[0].equals("GET")) {
                try (InputStream in = new FileInputStream(file)) {
                    byte[] buffer = new byte[8192];
                    int read;
                    while ((read = in.read(buffer)) > 0) {
                        out.write(buffer, 0, read);
                    }
                }
            }
            out.flush();
        } catch (IOException e) {
            // The client went away.
        }
    }

    /** The file of a request path, or null when it lies outside the publication's folder. */
    private static File fileOf(String target) throws IOException {
        File folder = PathUtils.folder;
        String path = Uri.parse(target).getPath();
        if (folder == null || path == null) {
            return null;
        }
        // The canonical form resolves ".." and links: with folder /data/pub, the target "/../x"
        // becomes /data/x and is refused.
        File file = new File(folder, path).getCanonicalFile();
        // The added separator means the folder itself, requested as "/", is refused as well, so
        // only files inside it are served.
        return file.getPath().startsWith(folder.getCanonicalPath() + File.separator) ? file : null;
    }
}
