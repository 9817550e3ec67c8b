// Stand-in for the app's REST content server: a small HTTP server on 127.0.0.1 over a folder laid
// out kind/hero/skin (stubs/content), each skin with cover.png, video.png and files/, whose
// top-level folders are the '$'-encoded target paths. It answers:
//   /kind, /hero/<kind>, /skin/<kind$hero>        {"result": [...]} (a hero's "Original" left out)
//   /<skey>/coverImageGif/<kind$hero$skin>        the cover picture
//   /<skey>/videoImageGif/<kind$hero$skin>        the video picture
//   /<skey>/file/<kind$hero$skin>                 the skin's files as a zip
// and 404 for what it lacks. Repeated slashes count as one (the app asks for BASE_URL + "/" + ...,
// and its BASE_URL ends in "/"), which is why this is a plain socket server: the JDK's HttpServer
// refuses a path that starts with "//".
package stubs;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class ContentServer {
    private final ServerSocket server;
    private final File root;

    public ContentServer(File root, int port) throws IOException {
        this.root = root;
        server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
    }

    /** Starts the server; gives its address, ending in "/". */
    public String start() {
        Thread accept = new Thread(() -> {
            while (!server.isClosed()) {
                try {
                    Socket socket = server.accept();
                    new Thread(() -> serve(socket)).start();
                } catch (IOException e) {
                    // closed
                }
            }
        }, "content-server");
        accept.setDaemon(true);
        accept.start();
        return "http://127.0.0.1:" + server.getLocalPort() + "/";
    }

    public void stop() throws IOException {
        server.close();
    }

    /** One request a connection: "GET <path> HTTP/1.1", its headers, then the answer. */
    private void serve(Socket socket) {
        try (Socket s = socket) {
            BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.ISO_8859_1));
            String[] request = in.readLine().split(" ");
            for (String line = in.readLine(); line != null && !line.isEmpty(); line = in.readLine()) {
                // headers: nothing here needs them
            }
            try {
                answer(s.getOutputStream(), URI.create(request[1].replaceAll("/+", "/")).getPath());
            } catch (Exception e) {
                send(s.getOutputStream(), 500, "text/plain", e.toString().getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            // the client went away
        }
    }

    private void answer(OutputStream out, String rawPath) throws IOException {
        List<String> path = new ArrayList<>(Arrays.asList(rawPath.split("/")));
        path.remove("");
        if (path.size() == 1 && path.get(0).equals("kind")) {
            list(out, root);
        } else if (path.size() == 2 && path.get(0).equals("hero")) {
            list(out, new File(root, path.get(1)));
        } else if (path.size() == 2 && path.get(0).equals("skin")) {
            list(out, new File(root, path.get(1).replace("$", "/")));
        } else if (path.size() == 3) {
            File skin = new File(root, path.get(2).replace("$", "/"));
            if (path.get(1).equals("coverImageGif")) {
                file(out, new File(skin, "cover.png"));
            } else if (path.get(1).equals("videoImageGif")) {
                file(out, new File(skin, "video.png"));
            } else if (path.get(1).equals("file") && new File(skin, "files").isDirectory()) {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
                    zipFolder(zip, new File(skin, "files"), "");
                }
                send(out, 200, "application/zip", bytes.toByteArray());
            } else {
                send(out, 404, "text/plain", new byte[0]);
            }
        } else {
            send(out, 404, "text/plain", new byte[0]);
        }
    }

    private void list(OutputStream out, File folder) throws IOException {
        String[] names = folder.list((dir, name) -> new File(dir, name).isDirectory() && !name.equals("Original"));
        if (names == null) {
            send(out, 404, "text/plain", new byte[0]);
            return;
        }
        Arrays.sort(names);
        StringBuilder json = new StringBuilder("{\"result\":[");
        for (int i = 0; i < names.length; i++) {
            json.append(i == 0 ? "" : ",").append('"').append(names[i]).append('"');
        }
        send(out, 200, "application/json", json.append("]}").toString().getBytes(StandardCharsets.UTF_8));
    }

    private void file(OutputStream out, File file) throws IOException {
        if (file.isFile()) {
            send(out, 200, "image/png", Files.readAllBytes(file.toPath()));
        } else {
            send(out, 404, "text/plain", new byte[0]);
        }
    }

    private static void zipFolder(ZipOutputStream zip, File folder, String prefix) throws IOException {
        File[] children = folder.listFiles();
        Arrays.sort(children);
        for (File child : children) {
            if (child.isDirectory()) {
                zip.putNextEntry(new ZipEntry(prefix + child.getName() + "/"));
                zip.closeEntry();
                zipFolder(zip, child, prefix + child.getName() + "/");
            } else {
                zip.putNextEntry(new ZipEntry(prefix + child.getName()));
                zip.write(Files.readAllBytes(child.toPath()));
                zip.closeEntry();
            }
        }
    }

    private static void send(OutputStream out, int status, String type, byte[] body) throws IOException {
        out.write(("HTTP/1.1 " + status + (status == 200 ? " OK" : " Error") + "\r\nContent-Type: " + type
                + "\r\nContent-Length: " + body.length + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
        out.write(body);
        out.flush();
    }
}
