package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Local stand-in for the app's content hosts (feeds, images, config, weather...): serves the files under a content
 * directory by request path, e.g. GET /feeds/home.rss answers stubs/server/content/feeds/home.rss.
 * A "_" directory or "_.EXT" file answers any missing name (see resolve), e.g. a tile of any time and position.
 * Only localhost; the query string is not part of the path. Answers 404 for missing files, 405 for anything but
 * GET/HEAD, and 304 for a matching If-None-Match (ETag = SHA-1 of the file).
 *
 * Run: {@code java stubs/server/ContentServer.java [port] [contentDir]} from the project root (JDK 11+), or from
 * tests: {@code ContentServer.start(0)} / {@code ContentServer.stop()}.
 * Defaults: port 8089 (system property {@code content.server.port}), directory stubs/server/content
 * (system property {@code content.server.root}).
 */
public final class ContentServer
{
    public static final int DEFAULT_PORT = 8089;

    private static final Map<String, String> CONTENT_TYPES = new HashMap<>();

    static
    {
        CONTENT_TYPES.put("rss", "application/rss+xml; charset=utf-8");
        CONTENT_TYPES.put("xml", "application/xml; charset=utf-8");
        CONTENT_TYPES.put("json", "application/json; charset=utf-8");
        CONTENT_TYPES.put("html", "text/html; charset=utf-8");
        CONTENT_TYPES.put("txt", "text/plain; charset=utf-8");
        CONTENT_TYPES.put("css", "text/css; charset=utf-8");
        CONTENT_TYPES.put("js", "application/javascript; charset=utf-8");
        CONTENT_TYPES.put("png", "image/png");
        CONTENT_TYPES.put("jpg", "image/jpeg");
        CONTENT_TYPES.put("jpeg", "image/jpeg");
        CONTENT_TYPES.put("gif", "image/gif");
        CONTENT_TYPES.put("webp", "image/webp");
        CONTENT_TYPES.put("m3u8", "application/x-mpegURL");
        CONTENT_TYPES.put("ts", "video/mp2t");
        CONTENT_TYPES.put("mp4", "video/mp4");
        CONTENT_TYPES.put("ttml", "application/ttml+xml");
    }

    private static HttpServer server;
    private static ExecutorService executor;

    private ContentServer()
    {
    }

    /** Starts the server on localhost (port 0 = any free port) over the default content directory. */
    public static synchronized int start(int port) throws IOException
    {
        return start(port, defaultRoot());
    }

    /** Starts the server on localhost over {@code root}; returns the port it listens on. */
    public static synchronized int start(int port, Path root) throws IOException
    {
        if (server != null)
        {
            throw new IllegalStateException("already running on port " + getPort());
        }
        final Path base = root.toAbsolutePath().normalize();
        if (!Files.isDirectory(base))
        {
            throw new IOException("no content directory: " + base);
        }
        HttpServer s = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        s.createContext("/", exchange -> {
            try
            {
                serve(exchange, base);
            }
            finally
            {
                exchange.close();
            }
        });
        executor = Executors.newFixedThreadPool(4);
        s.setExecutor(executor);
        s.start();
        server = s;
        return getPort();
    }

    public static synchronized void stop()
    {
        if (server != null)
        {
            server.stop(0);
            server = null;
            executor.shutdownNow();
            executor = null;
        }
    }

    public static synchronized int getPort()
    {
        return server == null ? -1 : server.getAddress().getPort();
    }

    /** Base URL of the running server, ending in "/". */
    public static String getBaseUrl()
    {
        return "http://localhost:" + getPort() + "/";
    }

    static Path defaultRoot()
    {
        return Paths.get(System.getProperty("content.server.root", "stubs/server/content"));
    }

    private static void serve(HttpExchange exchange, Path base) throws IOException
    {
        String method = exchange.getRequestMethod();
        boolean head = "HEAD".equals(method);
        if (!head && !"GET".equals(method))
        {
            exchange.getResponseHeaders().set("Allow", "GET, HEAD");
            send(exchange, 405, head);
            return;
        }

        URI uri = exchange.getRequestURI();
        String path = uri.getPath() == null ? "" : uri.getPath();
        Path file = resolve(base, path);
        if (file == null)
        {
            send(exchange, 404, head);
            return;
        }

        byte[] body = Files.readAllBytes(file);
        String query = queryParameter(uri, "q");
        if (query != null && file.toString().endsWith(".rss"))
        {
            body = itemsContaining(body, query);
        }
        String etag = "\"" + sha1(body) + "\"";
        exchange.getResponseHeaders().set("ETag", etag);
        exchange.getResponseHeaders().set("Last-Modified", httpDate(Files.getLastModifiedTime(file).toMillis()));
        exchange.getResponseHeaders().set("Content-Type", contentType(file));
        String ifNoneMatch = exchange.getRequestHeaders().getFirst("If-None-Match");
        if (ifNoneMatch != null && (ifNoneMatch.equals(etag) || ifNoneMatch.equals("*")))
        {
            exchange.sendResponseHeaders(304, -1);
            return;
        }
        if (head)
        {
            exchange.getResponseHeaders().set("Content-Length", String.valueOf(body.length));
            exchange.sendResponseHeaders(200, -1);
            return;
        }
        exchange.sendResponseHeaders(200, body.length == 0 ? -1 : body.length);
        if (body.length > 0)
        {
            try (OutputStream out = exchange.getResponseBody())
            {
                out.write(body);
            }
        }
    }

    /** The decoded value of a query parameter, or null. */
    static String queryParameter(URI uri, String name)
    {
        String query = uri.getRawQuery();
        if (query == null)
        {
            return null;
        }
        for (String pair : query.split("&"))
        {
            int eq = pair.indexOf('=');
            if (eq > 0 && pair.substring(0, eq).equals(name))
            {
                return URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
            }
        }
        return null;
    }

    /** A search in an RSS feed: the feed with only the items whose text contains the words of the query. */
    static byte[] itemsContaining(byte[] rss, String query) throws IOException
    {
        try
        {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setNamespaceAware(true);
            Document document = factory.newDocumentBuilder().parse(new ByteArrayInputStream(rss));
            String[] words = query.toLowerCase(Locale.ROOT).trim().split("\\s+");
            NodeList items = document.getElementsByTagName("item");
            for (int i = items.getLength() - 1; i >= 0; i--)
            {
                Node item = items.item(i);
                String text = item.getTextContent().toLowerCase(Locale.ROOT);
                for (String word : words)
                {
                    if (!text.contains(word))
                    {
                        item.getParentNode().removeChild(item);
                        break;
                    }
                }
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            TransformerFactory.newInstance().newTransformer().transform(new DOMSource(document), new StreamResult(out));
            return out.toByteArray();
        }
        catch (Exception e)
        {
            throw new IOException("Not a feed: " + e.getMessage(), e);
        }
    }

    /**
     * The file that answers a request path: the file of that name; else, segment by segment, a directory named "_"
     * stands for any missing directory and a file "_.EXT" for any missing file with extension EXT (so
     * {@code tiles/_/_.png} answers {@code /tiles/5/12.png}). Null if none, or if the path leaves the content root.
     */
    static Path resolve(Path base, String path)
    {
        Path current = base;
        String[] segments = path.replaceFirst("^/+", "").split("/", -1);
        for (int i = 0; i < segments.length; i++)
        {
            boolean last = i == segments.length - 1;
            Path next = current.resolve(segments[i]).normalize();
            if (!next.startsWith(base))
            {
                return null;
            }
            if (last ? !Files.isRegularFile(next) : !Files.isDirectory(next))
            {
                int dot = segments[i].lastIndexOf('.');
                next = current.resolve(last && dot > 0 ? "_" + segments[i].substring(dot) : "_");
                if (last ? !Files.isRegularFile(next) : !Files.isDirectory(next))
                {
                    return null;
                }
            }
            current = next;
        }
        return current;
    }

    private static void send(HttpExchange exchange, int status, boolean head) throws IOException
    {
        byte[] body = (status + "\n").getBytes("UTF-8");
        exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
        exchange.sendResponseHeaders(status, head ? -1 : body.length);
        if (!head)
        {
            try (OutputStream out = exchange.getResponseBody())
            {
                out.write(body);
            }
        }
    }

    static String contentType(Path file)
    {
        String name = file.getFileName().toString();
        int dot = name.lastIndexOf('.');
        String type = dot < 0 ? null : CONTENT_TYPES.get(name.substring(dot + 1).toLowerCase(Locale.US));
        return type != null ? type : "application/octet-stream";
    }

    private static String sha1(byte[] data)
    {
        try
        {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-1").digest(data))
            {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        }
        catch (NoSuchAlgorithmException e)
        {
            throw new IllegalStateException(e);
        }
    }

    private static String httpDate(long millis)
    {
        SimpleDateFormat format = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("GMT"));
        return format.format(new Date(millis));
    }

    public static void main(String[] args) throws IOException
    {
        int port = args.length > 0 ? Integer.parseInt(args[0])
                : Integer.getInteger("content.server.port", DEFAULT_PORT);
        Path root = args.length > 1 ? Paths.get(args[1]) : defaultRoot();
        start(port, root);
        System.out.println("Serving " + root.toAbsolutePath().normalize() + " on " + getBaseUrl());
    }
}
