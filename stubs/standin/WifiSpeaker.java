package standin;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import com.sun.net.httpserver.HttpServer;

/**
 * Stand-in for a Wi-Fi speaker, on this machine's loopback; not part of the app. It answers the
 * app's LSSDP search (connecting back to the port the search names), takes LUCI commands on TCP
 * (browse its folders and playlists, play a track, transport, repeat/shuffle, favourites) and
 * pushes the now-playing view, and takes the set-up page's POST of the home network settings.
 * Its answers come from the small state model below.
 */
public class WifiSpeaker {
    public static final int LUCI_PORT = 7777;

    public final String friendlyName;
    public final String ssidName;
    /** What the set-up page received, by field. */
    public final Map<String, String> setupSettings = new LinkedHashMap<String, String>();

    /** Folders by path; an entry ending in "/" is a sub-folder. */
    private final Map<String, List<String>> folders = new LinkedHashMap<String, List<String>>();
    private final Map<String, List<String>> playlists = new LinkedHashMap<String, List<String>>();
    private final List<String> favourites = new ArrayList<String>();
    private final List<OutputStream> clients = new CopyOnWriteArrayList<OutputStream>();
    private final List<Socket> connections = new CopyOnWriteArrayList<Socket>();
    private String currentFolder = "/";
    private List<String> currentItems;
    private String playing;
    private boolean paused;
    private int repeat;
    private int shuffle;
    private int elapsedMs;

    private DatagramSocket lssdpSocket;
    private ServerSocket luciServer;
    private HttpServer http;
    /** The ports it listens on, once started. */
    public int lssdpPort;
    public int httpPort;

    public WifiSpeaker(String friendlyName, String ssidName) {
        this.friendlyName = friendlyName;
        this.ssidName = ssidName;
        // the home menu, in the order the app recognises as the root
        folders.put("/", list("MEDIA SERVERS/", "VTUNER/", "TUNEIN/", "USB/", "SDCARD/", "DEEZER/", "TIDAL/", "FAVORITES/"));
        folders.put("/USB/", list("Music/"));
        folders.put("/USB/Music/", list("Blue Train.mp3", "So What.mp3", "Take Five.mp3"));
        folders.put("/SDCARD/", list("Spain.mp3"));
        currentItems = folders.get("/");
    }

    /** Starts listening: LSSDP on the given UDP port, LUCI on 7777, the set-up page on httpPort (0: any free port). */
    public void start(int lssdpPort, int httpPort) throws IOException {
        InetAddress loopback = InetAddress.getLoopbackAddress();
        lssdpSocket = new DatagramSocket(lssdpPort, loopback);
        this.lssdpPort = lssdpSocket.getLocalPort();
        luciServer = new ServerSocket();
        luciServer.setReuseAddress(true);
        luciServer.bind(new InetSocketAddress(loopback, LUCI_PORT));
        http = HttpServer.create(new InetSocketAddress(loopback, httpPort), 0);
        this.httpPort = http.getAddress().getPort();
        http.createContext("/goform/ProfileSettingHandler", exchange -> {
            String body = new String(exchange.getRequestBody().readAllBytes(), "UTF-8");
            synchronized (setupSettings) {
                for (String pair : body.split("&")) {
                    String[] kv = pair.split("=", 2);
                    setupSettings.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
                }
            }
            // the page's own answer: applied when it was given a network to join
            byte[] ok = (setupSettings.containsKey("SSIDManual") ? "New settings were successfully applied"
                    : "No network given").getBytes();
            exchange.sendResponseHeaders(200, ok.length);
            exchange.getResponseBody().write(ok);
            exchange.close();
        });
        http.start();
        daemon(this::answerSearches);
        daemon(this::acceptLuci);
    }

    public void stop() {
        try {
            lssdpSocket.close();
            luciServer.close();
            for (Socket connection : connections) connection.close();
            http.stop(0);
        } catch (IOException ignored) {
        }
    }

    public synchronized boolean isPaused() {
        return paused;
    }

    private void answerSearches() {
        byte[] buffer = new byte[1024];
        while (!lssdpSocket.isClosed()) {
            try {
                DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
                lssdpSocket.receive(packet);
                String search = new String(packet.getData(), 0, packet.getLength());
                int port = Integer.parseInt(header(search, "PORT"));
                String response = "HTTP/1.1 200 OK\r\nUSN: uuid:" + ssidName + "\r\nDeviceName: " + friendlyName
                        + "\r\nState: M\r\nNetMODE: WLAN\r\nCONCURRENT_SSID: " + ssidName + "\r\nSessionID: 0\r\n\r\n";
                Socket back = new Socket(packet.getAddress(), port);
                back.getOutputStream().write(response.getBytes());
                back.getOutputStream().flush();
                back.close();
            } catch (Exception e) {
                // a closed socket ends the loop; a malformed search is ignored
            }
        }
    }

    private void acceptLuci() {
        while (!luciServer.isClosed()) {
            try {
                final Socket client = luciServer.accept();
                connections.add(client);
                daemon(() -> serveLuci(client));
            } catch (IOException e) {
                return;
            }
        }
    }

    private void serveLuci(Socket client) {
        try {
            DataInputStream in = new DataInputStream(client.getInputStream());
            OutputStream out = client.getOutputStream();
            byte[] header = new byte[10];
            while (true) {
                in.readFully(header);
                int command = ((header[3] & 0xFF) << 8) | (header[4] & 0xFF);
                byte[] data = new byte[((header[8] & 0xFF) << 8) | (header[9] & 0xFF)];
                in.readFully(data);
                handle(out, command, new String(data, "UTF-8"));
            }
        } catch (Exception e) {
            // the app closed the connection
        }
    }

    private synchronized void handle(OutputStream out, int command, String data) throws Exception {
        switch (command) {
            case 3:
                clients.add(out);
                break;
            case 41:
                browse(out, data);
                break;
            case 40:
                transport(data);
                notifyAll(42, playView().toString());
                break;
            case 50:
                send(out, 50, "2");
                break;
            case 52:
                if (data.startsWith("ADDTRACK:")) {
                    String[] nameAndUrl = data.substring(9).split("#", 2);
                    playlist(nameAndUrl[0]).add(nameAndUrl[1]);
                    send(out, 54, "success");
                } else {
                    send(out, 42, browseView("PLAYLISTS", new ArrayList<String>(playlists.keySet()), true).toString());
                }
                break;
            case 53:
                if (data.startsWith("CREATE:")) {
                    playlist(data.substring(7));
                    send(out, 54, "success");
                } else if (data.startsWith("GETCONTENT:")) {
                    send(out, 42, browseView("PLAYLIST", playlist(data.substring(11)), false).toString());
                }
                break;
            case 70:
                boolean save = data.equals("FAV_SAVE");
                if (playing != null) {
                    if (save && !favourites.contains(playing)) favourites.add(playing);
                    if (!save) favourites.remove(playing);
                }
                send(out, 70, save ? "GENERIC_FAV_SAVE_SUCCESS" : "GENERIC_FAV_DELETE_SUCCESS");
                break;
            case 91:
                send(out, 91, friendlyName);
                break;
            default:
                break;
        }
    }

    private void browse(OutputStream out, String data) throws Exception {
        if (data.startsWith("PLAYITEM:DIRECT:")) {
            play(data.substring(16));
        } else if (data.equals("GETUI:PLAY")) {
            send(out, 42, playView().toString());
        } else if (data.equals("BACK")) {
            int cut = currentFolder.lastIndexOf('/', currentFolder.length() - 2);
            open(out, cut < 0 ? "/" : currentFolder.substring(0, cut + 1));
        } else if (data.startsWith("SELECTITEM:")) {
            int index = Integer.parseInt(data.substring(11));
            if (index >= 0 && index < currentItems.size()) {
                String item = currentItems.get(index);
                if (item.endsWith("/")) {
                    open(out, currentFolder + item);
                } else {
                    play(currentFolder + item);
                    send(out, 54, "success");
                }
            } else {
                send(out, 54, "error_nourl");
            }
        } else if (data.startsWith("GETUI") || data.isEmpty()) {
            open(out, "/");
        }
    }

    private void open(OutputStream out, String folder) throws Exception {
        currentFolder = folder;
        currentItems = folders.containsKey(folder) ? folders.get(folder) : new ArrayList<String>();
        send(out, 42, browseView("MEDIA", currentItems, false).toString());
    }

    /** Plays a track, as the app asks or as the speaker's own buttons do, and tells the registered apps. */
    public synchronized void play(String url) throws Exception {
        playing = url;
        paused = false;
        elapsedMs = 0;
        notifyAll(42, playView().toString());
        notifyAll(49, String.valueOf(elapsedMs));
    }

    private void transport(String data) {
        if (data.equals("PAUSE")) paused = true;
        else if (data.equals("PLAY") || data.equals("RESUME")) paused = false;
        else if (data.startsWith("SEEK:")) elapsedMs = Integer.parseInt(data.substring(5));
        else if ((data.equals("NEXT") || data.equals("PREV")) && playing != null) {
            // the track after or before this one in its folder, round the end
            String folder = playing.substring(0, playing.lastIndexOf('/') + 1);
            List<String> tracks = folders.get(folder);
            int next = tracks.indexOf(playing.substring(folder.length())) + (data.equals("NEXT") ? 1 : tracks.size() - 1);
            playing = folder + tracks.get(next % tracks.size());
            paused = false;
            elapsedMs = 0;
        }
        else if (data.startsWith("REPEAT:")) repeat = data.endsWith("ALL") ? 2 : data.endsWith("ONE") ? 1 : 0;
        else if (data.startsWith("SHUFFLE:")) shuffle = data.endsWith("ON") ? 1 : 0;
        else if (data.equals("TOGGLEFAV") && playing != null) {
            if (!favourites.remove(playing)) favourites.add(playing);
        }
    }

    private JSONObject playView() throws Exception {
        String url = playing == null ? "" : playing;
        String name = url.substring(url.lastIndexOf('/') + 1).replace(".mp3", "");
        // TotalTime is always 180000 and Current_time moves only on play, NEXT, PREV or SEEK. A
        // real speaker reports each track's own length and a position that advances while it
        // plays.
        JSONObject window = new JSONObject()
                .put("Album", "Stand-in Album").put("Artist", playing == null ? "" : "Stand-in Artist")
                .put("TrackName", name).put("Current Source", "2").put("Current_time", String.valueOf(elapsedMs))
                .put("PlayState", playing != null && !paused ? "0" : "1").put("TotalTime", "180000")
                .put("PlayUrl", url).put("Repeat", String.valueOf(repeat)).put("Shuffle", String.valueOf(shuffle))
                .put("CoverArtUrl", "");
        return new JSONObject().put("CMD ID", 3).put("Window CONTENTS", window);
    }

    private JSONObject browseView(String browser, List<String> items, boolean foldersOnly) throws Exception {
        JSONArray list = new JSONArray();
        for (int i = 0; i < items.size(); i++) {
            String item = items.get(i);
            boolean folder = foldersOnly || item.endsWith("/");
            String name = item.substring(item.lastIndexOf('/', item.length() - 2) + 1).replace("/", "");
            list.put(new JSONObject().put("Item ID", i).put("ItemType", folder ? "Folder" : "File")
                    .put("Name", name).put("Favorite", favourites.contains(item) ? 1 : 0));
        }
        JSONObject window = new JSONObject().put("Browser", browser).put("Index", 0)
                .put("Item Count", items.size()).put("ItemList", list);
        return new JSONObject().put("CMD ID", 1).put("Window CONTENTS", window);
    }

    private List<String> playlist(String name) {
        if (!playlists.containsKey(name)) playlists.put(name, new ArrayList<String>());
        return playlists.get(name);
    }

    private void notifyAll(int command, String data) {
        for (OutputStream out : clients) {
            try {
                send(out, command, data);
            } catch (IOException e) {
                clients.remove(out);
            }
        }
    }

    private static void send(OutputStream out, int command, String data) throws IOException {
        byte[] payload = data.getBytes("UTF-8");
        byte[] packet = new byte[10 + payload.length];
        packet[2] = 2;
        packet[3] = (byte) (command >> 8);
        packet[4] = (byte) command;
        packet[8] = (byte) (payload.length >> 8);
        packet[9] = (byte) payload.length;
        System.arraycopy(payload, 0, packet, 10, payload.length);
        synchronized (out) {
            out.write(packet);
            out.flush();
        }
    }

    private static String header(String message, String name) {
        for (String line : message.split("\r\n")) {
            if (line.toUpperCase().startsWith(name + ":")) return line.substring(name.length() + 1).trim();
        }
        return "";
    }

    private static List<String> list(String... items) {
        List<String> list = new ArrayList<String>();
        for (String item : items) list.add(item);
        return list;
    }

    private static void daemon(Runnable body) {
        Thread thread = new Thread(body, "wifi-speaker");
        thread.setDaemon(true);
        thread.start();
    }
}
