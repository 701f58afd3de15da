// Stand-in for the MusicBrainz web service and the Cover Art Archive (musicbrainz.org and
// coverartarchive.org), which can't be had here. It answers what com.valnetra.coverart asks for
// (release searches /ws/2/release/?query=... in XML, a release's image list /release/{mbid}/ in
// JSON, and the images) from a catalogue directory (stubs/coverart: catalogue.json and its PNGs).
// It listens on 127.0.0.1 as an HTTP proxy for plain requests and CONNECT tunnels to port 443,
// whose TLS it ends with a certificate for both hosts issued by a CA that keytool makes at start;
// systemProperties() are the proxy and trust-store settings that point a JVM's clients at it.
// Run: java -cp target/classes:<gson jar> com.valnetra.stubs.coverart.CoverArtServers [dir] [port]
package com.valnetra.stubs.coverart;

import com.google.gson.Gson;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;

import static java.nio.charset.StandardCharsets.UTF_8;

public class CoverArtServers {
    private static final String MUSICBRAINZ = "musicbrainz.org";
    private static final String COVER_ART_ARCHIVE = "coverartarchive.org";
    private static final String PASSWORD = "stand-in";

    private static class Release {
        String id;
        String artist;
        String title;
        long imageId;
        String image;
    }

    private static class Catalogue {
        List<Release> releases;
    }

    private final File dir;
    private final int port;
    private final List<Release> releases;
    private final Set<Socket> sockets = Collections.synchronizedSet(new HashSet<Socket>());
    private File keys;
    private KeyManager[] serverKeys;
    private ServerSocket server;
    private volatile boolean rateLimited;

    /**
     * Reads dir/catalogue.json; port 0 takes any free port.
     */
    public CoverArtServers(File dir, int port) throws IOException {
        this.dir = dir;
        this.port = port;
        try (Reader reader = new InputStreamReader(new FileInputStream(new File(dir, "catalogue.json")), UTF_8)) {
            releases = new Gson().fromJson(reader, Catalogue.class).releases;
        }
    }

    public void start() throws Exception {
        keys = Files.createTempDirectory("coverart-keys").toFile();
        keytool("-genkeypair", "-alias", "ca", "-keyalg", "RSA", "-dname", "CN=Cover art stand-in CA",
                "-ext", "bc:c", "-validity", "30", "-keystore", "ca.p12");
        keytool("-genkeypair", "-alias", "server", "-keyalg", "RSA", "-dname", "CN=" + MUSICBRAINZ,
                "-validity", "30", "-keystore", "server.p12");
        keytool("-certreq", "-alias", "server", "-keystore", "server.p12", "-file", "server.csr");
        keytool("-gencert", "-alias", "ca", "-keystore", "ca.p12", "-infile", "server.csr", "-outfile", "server.pem",
                "-validity", "30", "-ext", "san=dns:" + MUSICBRAINZ + ",dns:" + COVER_ART_ARCHIVE);
        Certificate ca = load("ca.p12").getCertificate("ca");
        KeyStore trust = KeyStore.getInstance("PKCS12");
        trust.load(null, null);
        trust.setCertificateEntry("ca", ca);
        try (OutputStream out = new FileOutputStream(new File(keys, "trust.p12"))) {
            trust.store(out, PASSWORD.toCharArray());
        }
        Files.write(new File(keys, "ca.pem").toPath(), ("-----BEGIN CERTIFICATE-----\n"
                + Base64.getMimeEncoder(64, new byte[]{'\n'}).encodeToString(ca.getEncoded())
                + "\n-----END CERTIFICATE-----\n").getBytes(UTF_8));

        KeyStore store = load("server.p12");
        Certificate certificate;
        try (InputStream in = new FileInputStream(new File(keys, "server.pem"))) {
            certificate = CertificateFactory.getInstance("X.509").generateCertificate(in);
        }
        store.setKeyEntry("server", store.getKey("server", PASSWORD.toCharArray()), PASSWORD.toCharArray(),
                new Certificate[]{certificate, ca});
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(store, PASSWORD.toCharArray());
        serverKeys = keyManagers.getKeyManagers();

        server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        Thread accept = new Thread(() -> {
            try {
                while (true) {
                    Socket socket = server.accept();
                    sockets.add(socket);
                    Thread connection = new Thread(() -> serve(socket));
                    connection.setDaemon(true);
                    connection.start();
                }
            } catch (IOException e) {
                // stop() closed the server socket
            }
        });
        accept.setDaemon(true);
        accept.start();
    }

    public void stop() throws IOException {
        server.close();
        synchronized (sockets) {
            for (Socket socket : sockets) {
                socket.close();
            }
        }
        for (File file : keys.listFiles()) {
            file.delete();
        }
        keys.delete();
    }

    /**
     * The JVM settings that send http and https calls through the stand-in and trust its CA.
     */
    public Map<String, String> systemProperties() {
        Map<String, String> properties = new LinkedHashMap<>();
        for (String scheme : new String[]{"http", "https"}) {
            properties.put(scheme + ".proxyHost", "127.0.0.1");
            properties.put(scheme + ".proxyPort", String.valueOf(server.getLocalPort()));
        }
        properties.put("javax.net.ssl.trustStore", new File(keys, "trust.p12").getPath());
        properties.put("javax.net.ssl.trustStorePassword", PASSWORD);
        return properties;
    }

    /** Points this JVM's clients at the stand-in, for the calls made from now on. */
    public void setSystemProperties() {
        for (Map.Entry<String, String> property : systemProperties().entrySet()) {
            System.setProperty(property.getKey(), property.getValue());
        }
    }

    public void clearSystemProperties() {
        for (String key : systemProperties().keySet()) {
            System.clearProperty(key);
        }
    }

    /**
     * While set, both services answer every request with 503, as they do past their rate limit.
     */
    public void setRateLimited(boolean rateLimited) {
        this.rateLimited = rateLimited;
    }

    private void keytool(String... args) throws Exception {
        List<String> command = new ArrayList<>();
        command.add(new File(System.getProperty("java.home"), "bin/keytool").getPath());
        command.addAll(Arrays.asList(args));
        command.addAll(Arrays.asList("-storepass", PASSWORD));
        File log = new File(keys, "keytool.log");
        Process process = new ProcessBuilder(command).directory(keys).redirectErrorStream(true)
                .redirectOutput(log).start();
        if (process.waitFor() != 0) {
            throw new IOException("keytool " + args[0] + ": " + new String(Files.readAllBytes(log.toPath()), UTF_8));
        }
    }

    private KeyStore load(String name) throws Exception {
        KeyStore store = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(new File(keys, name))) {
            store.load(in, PASSWORD.toCharArray());
        }
        return store;
    }

    private void serve(Socket socket) {
        try {
            InputStream in = new BufferedInputStream(socket.getInputStream());
            OutputStream out = socket.getOutputStream();
            String scheme = "http";
            String host = null;
            String line;
            while ((line = readLine(in)) != null && !line.isEmpty()) {
                String header;
                do {
                    header = readLine(in);
                } while (header != null && !header.isEmpty());
                String[] request = line.split(" ");
                String target = request[1];
                if (request[0].equals("CONNECT")) {
                    host = target.substring(0, target.lastIndexOf(':'));
                    if (!host.equals(MUSICBRAINZ) && !host.equals(COVER_ART_ARCHIVE)) {
                        answer(out, 502, "text/plain", "No network here".getBytes(UTF_8));
                        return;
                    }
                    out.write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(UTF_8));
                    out.flush();
                    // The JVM's TLS provider of the moment (Robolectric puts Conscrypt first during a test).
                    SSLContext context = SSLContext.getInstance("TLS");
                    context.init(serverKeys, null, null);
                    SSLSocket tunnel = (SSLSocket) context.getSocketFactory().createSocket(socket, host, 443, true);
                    tunnel.setUseClientMode(false);
                    in = new BufferedInputStream(tunnel.getInputStream());
                    out = tunnel.getOutputStream();
                    scheme = "https";
                    continue;
                }
                if (target.startsWith("http://")) {
                    host = target.substring(7, target.indexOf('/', 7));
                    target = target.substring(target.indexOf('/', 7));
                }
                respond(out, scheme, host, target);
            }
        } catch (IOException | GeneralSecurityException e) {
            // the client went away
        } finally {
            sockets.remove(socket);
            try {
                socket.close();
            } catch (IOException e) {
                // already closed
            }
        }
    }

    private void respond(OutputStream out, String scheme, String host, String target) throws IOException {
        int query = target.indexOf('?');
        String path = query < 0 ? target : target.substring(0, query);
        String[] parts = path.split("/");
        // Nothing counts requests, so the 503 comes only from setRateLimited and never from a
        // burst of calls, as it would at the real services.
        if (rateLimited) {
            answer(out, 503, "text/plain", "Your requests are exceeding the allowable rate limit".getBytes(UTF_8));
        } else if (MUSICBRAINZ.equals(host) && path.matches("/ws/2/release/?")) {
            String terms = "";
            // Only the query parameter is read, and limit, offset and fmt are ignored, so every
            // match comes back in one XML page at offset 0; the real service pages results (25 by
            // default) and can answer in JSON.
            for (String parameter : (query < 0 ? "" : target.substring(query + 1)).split("&")) {
                if (parameter.startsWith("query=")) {
                    terms = URLDecoder.decode(parameter.substring(6), "UTF-8");
                }
            }
            answer(out, 200, "application/xml; charset=UTF-8", search(terms).getBytes(UTF_8));
        } else if (COVER_ART_ARCHIVE.equals(host) && (parts.length == 3 || parts.length == 4)
                && parts[1].equals("release")) {
            Release release = null;
            for (Release candidate : releases) {
                if (candidate.id.equals(parts[2]) && candidate.image != null) {
                    release = candidate;
                }
            }
            if (!parts[2].matches("[0-9a-f]{8}-[0-9a-f]{4}-[0-9a-f]{4}-[0-9a-f]{4}-[0-9a-f]{12}")) {
                answer(out, 400, "text/plain", (parts[2] + " is not a valid UUID").getBytes(UTF_8));
            } else if (release == null || (parts.length == 4 && !parts[3].equals(release.imageId + ".png"))) {
                answer(out, 404, "text/plain", "No cover art found".getBytes(UTF_8));
            } else if (parts.length == 4) {
                answer(out, 200, "image/png", Files.readAllBytes(new File(dir, release.image).toPath()));
            } else {
                String image = scheme + "://" + COVER_ART_ARCHIVE + "/release/" + release.id + "/" + release.imageId
                        + ".png";
                // The listing always holds one Front image and no thumbnails entry, while the real
                // archive lists every image of a release, each with links to its thumbnail sizes.
                answer(out, 200, "application/json", String.format(Locale.ROOT, "{\"images\":[{\"types\":[\"Front\"],"
                        + "\"front\":true,\"back\":false,\"comment\":\"\",\"approved\":true,\"id\":%d,\"image\":\"%s\"}],"
                        + "\"release\":\"https://%s/release/%s\"}", release.imageId, image, MUSICBRAINZ, release.id)
                        .getBytes(UTF_8));
            }
        } else {
            answer(out, 404, "text/plain", "Not found".getBytes(UTF_8));
        }
    }

    /**
     * Lucene-like: a release matches when it has each field:word or field:"phrase" of the query
     * (artist, or release for its title; the catalogue has no other field) and, if the query has
     * words out of fields, any of them in its artist or title; the best matches come first.
     */
    private String search(String query) {
        Matcher clauses = Pattern.compile("(\\w+):(\"[^\"]*\"|[^\\s\"]+)").matcher(query);
        Map<String, String> fields = new HashMap<>();
        while (clauses.find()) {
            fields.put(clauses.group(1), phrase(clauses.group(2)));
        }
        // AND, OR and NOT are simply dropped, so a word after NOT still counts as a loose word
        // that can make a release match, unlike Lucene, where NOT excludes releases containing it.
        Set<String> terms = words(clauses.replaceAll(" ").replaceAll("\\b(AND|OR|NOT)\\b", " "));
        final Map<Release, Integer> scores = new HashMap<>();
        List<Release> found = new ArrayList<>();
        for (Release release : releases) {
            Set<String> matched = words(release.artist + " " + release.title);
            matched.retainAll(terms);
            boolean inFields = true;
            for (Map.Entry<String, String> field : fields.entrySet()) {
                // A field other than artist or release leaves value null and fails every release,
                // so a query with date: or country: finds nothing, whereas the real search filters
                // on such fields.
                String value = field.getKey().equals("artist") ? release.artist
                        : field.getKey().equals("release") ? release.title : null;
                inFields &= value != null && (" " + phrase(value) + " ").contains(" " + field.getValue() + " ");
            }
            if (inFields && (!matched.isEmpty() || terms.isEmpty() && !fields.isEmpty())) {
                scores.put(release, matched.size() + fields.size());
                found.add(release);
            }
        }
        found.sort((a, b) -> scores.get(b) - scores.get(a));
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"yes\"?>"
                + "<metadata xmlns=\"http://musicbrainz.org/ns/mmd-2.0#\" xmlns:ns2=\"http://musicbrainz.org/ns/ext#-2.0\">"
                + "<release-list count=\"" + found.size() + "\" offset=\"0\">");
        for (Release release : found) {
            // The score is the share of query parts matched: for artist:marsh dawn light, a
            // release by Marsh whose title has dawn but not light scores 100 * 2 / 3 = 66 after
            // integer division, while the real service's scores come from its own relevance
            // ranking.
            xml.append("<release id=\"").append(release.id).append("\" ns2:score=\"")
                    .append(100 * scores.get(release) / (terms.size() + fields.size())).append("\"><title>")
                    .append(escape(release.title))
                    .append("</title><artist-credit><name-credit><artist><name>").append(escape(release.artist))
                    .append("</name></artist></name-credit></artist-credit></release>");
        }
        return xml.append("</release-list></metadata>").toString();
    }

    private static Set<String> words(String text) {
        Set<String> words = new HashSet<>(Arrays.asList(text.toLowerCase(Locale.ROOT).split("[^\\p{L}\\p{N}]+")));
        words.remove("");
        return words;
    }

    /** The words of a field's text or of a phrase, in order: "Lena Marsh" gives lena marsh. */
    private static String phrase(String text) {
        return text.toLowerCase(Locale.ROOT).replaceAll("[^\\p{L}\\p{N}]+", " ").trim();
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private static String readLine(InputStream in) throws IOException {
        StringBuilder line = new StringBuilder();
        for (int c = in.read(); c != '\n'; c = in.read()) {
            if (c == -1) {
                return null;
            }
            if (c != '\r') {
                line.append((char) c);
            }
        }
        return line.toString();
    }

    private static void answer(OutputStream out, int code, String type, byte[] body) throws IOException {
        String reason = code == 200 ? "OK" : code == 400 ? "Bad Request" : code == 404 ? "Not Found"
                : code == 502 ? "Bad Gateway" : "Service Unavailable";
        out.write(("HTTP/1.1 " + code + " " + reason + "\r\nContent-Type: " + type + "\r\nContent-Length: "
                + body.length + "\r\n\r\n").getBytes(UTF_8));
        out.write(body);
        out.flush();
    }

    public static void main(String[] args) throws Exception {
        CoverArtServers servers = new CoverArtServers(new File(args.length > 0 ? args[0] : "stubs/coverart"),
                args.length > 1 ? Integer.parseInt(args[1]) : 0);
        servers.start();
        StringBuilder options = new StringBuilder();
        for (Map.Entry<String, String> property : servers.systemProperties().entrySet()) {
            options.append(" -D").append(property.getKey()).append('=').append(property.getValue());
        }
        System.out.println("JVM options:" + options);
        System.out.println("Try: curl --proxy 127.0.0.1:" + servers.server.getLocalPort() + " --cacert "
                + new File(servers.keys, "ca.pem") + " 'https://" + MUSICBRAINZ
                + "/ws/2/release/?query=artist:Copper%20Fields'");
        System.out.println("Enter stops it.");
        System.in.read();
        servers.stop();
    }
}
