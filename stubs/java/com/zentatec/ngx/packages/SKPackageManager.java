// Stand-in for the map SDK com.zentatec.ngx (not served by any registry): only the members the app calls.
package com.zentatec.ngx.packages;

import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;

/**
 * Names the map package catalogue and the packages' files. The real SDK names files on its map
 * server; the stand-in serves the catalogue file over HTTP on a loopback port of its own, and as a
 * package's file that package's catalogue entry. The file is the path in the system property
 * "zentatec.maps.catalogue", else stubs/maps/zentatec_maps.json under the working directory (the
 * project folder in Maven runs).
 */
public class SKPackageManager {

    private static final String TAG = "SKPackageManager";

    private static SKPackageManager instance;

    private ServerSocket server;

    public static synchronized SKPackageManager getInstance() {
        if (instance == null) {
            instance = new SKPackageManager();
        }
        return instance;
    }

    /**
     * The stand-in ships no XML catalogue, so there is none to name.
     */
    public String getMapsXMLPathForCurrentVersion() {
        return null;
    }

    /**
     * HTTP address of the JSON catalogue; the first call starts serving it.
     */
    public synchronized String getMapsJSONPathForCurrentVersion() throws IOException {
        if (server == null) {
            server = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    while (true) {
                        try (Socket socket = server.accept()) {
                            answer(socket);
                        } catch (IOException e) {
                            Log.w(TAG, "catalogue request failed", e);
                        }
                    }
                }
            }, TAG);
            thread.setDaemon(true);
            thread.start();
        }
        return "http://127.0.0.1:" + server.getLocalPort() + "/maps.json";
    }

    /**
     * HTTP address of the map file of the package with this code (e.g. "USNY").
     */
    public String getPackageURL(String packageCode) throws IOException {
        return getMapsJSONPathForCurrentVersion().replace("/maps.json", "/packages/" + packageCode + ".skm");
    }

    /**
     * The catalogue's "version", or 0 when it cannot be read.
     */
    public int getCatalogueVersion() {
        try {
            return new JSONObject(new String(Files.readAllBytes(catalogueFile().toPath()), "UTF-8")).getInt("version");
        } catch (IOException | JSONException e) {
            Log.w(TAG, "no catalogue version", e);
            return 0;
        }
    }

    private static byte[] packageEntry(String catalogue, String code) throws IOException {
        try {
            JSONArray packages = new JSONObject(catalogue).getJSONArray("packages");
            for (int i = 0; i < packages.length(); i++) {
                if (code.equals(packages.getJSONObject(i).getString("code"))) {
                    return packages.getJSONObject(i).toString().getBytes("UTF-8");
                }
            }
            return null;
        } catch (JSONException e) {
            throw new IOException(e);
        }
    }

    private static File catalogueFile() {
        return new File(System.getProperty("zentatec.maps.catalogue", "stubs/maps/zentatec_maps.json"));
    }

    /**
     * Reads the request head and answers with the catalogue, or for "/packages/CODE.skm" with that
     * package's entry; 404 when the file or the package is missing.
     */
    private static void answer(Socket socket) throws IOException {
        BufferedReader reader = new BufferedReader(new InputStreamReader(socket.getInputStream(), "UTF-8"));
        String request = reader.readLine();
        String line = request;
        while (line != null && !line.isEmpty()) {
            line = reader.readLine();
        }
        File file = catalogueFile();
        byte[] body = file.isFile() ? Files.readAllBytes(file.toPath()) : null;
        String[] parts = request == null ? new String[0] : request.split(" ");
        if (body != null && parts.length > 1 && parts[1].startsWith("/packages/")) {
            body = packageEntry(new String(body, "UTF-8"), parts[1].substring("/packages/".length()).replace(".skm", ""));
        }
        if (body == null) {
            body = new byte[0];
        }
        String head = (body.length > 0 ? "HTTP/1.0 200 OK" : "HTTP/1.0 404 Not Found")
                + "\r\nContent-Type: application/json\r\nContent-Length: " + body.length + "\r\nConnection: close\r\n\r\n";
        OutputStream out = socket.getOutputStream();
        out.write(head.getBytes("UTF-8"));
        out.write(body);
        out.flush();
    }
}
