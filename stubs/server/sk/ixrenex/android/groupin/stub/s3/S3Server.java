/*
 * Objects and uploads live only in this one server's maps, so each start begins empty and
 * everything stored is lost when the process ends, unlike S3, which keeps objects durably.
 */
package sk.ixrenex.android.groupin.stub.s3;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import roboguice.util.Ln;

/**
 * Stands in for Amazon S3 (the object store behind the {@code s3_endpoint} setting), for the tests and the start
 * example: an in-memory HTTP object store on the JDK's {@code com.sun.net.httpserver}, path-style
 * ({@code /bucket/key}), answering what the AWS SDK's {@code AmazonS3Client} and {@code TransferUtility} send: PUT
 * stores an object, GET and HEAD read it, DELETE removes it, and a multipart upload (POST {@code ?uploads}, PUT
 * {@code ?partNumber&uploadId}, POST {@code ?uploadId}, DELETE {@code ?uploadId}) is answered with the headers and XML
 * S3 returns. Bodies sent in SigV4's {@code aws-chunked} framing are unwrapped. Signatures, presigned query strings
 * included, are accepted without being checked.
 * <p>
 * It also does the part of the storage service behind the bucket: an image stored under {@code image/} gets a
 * scaled-down copy under {@code image-thumbnails/} in the bucket's {@code -public} twin; a video stored under
 * {@code video/uploaded/} is kept under {@code video/} too, with a plain placeholder PNG as its thumbnail
 * ({@code <key>-thumbnail-00001.png}) in the bucket and in its twin. No video is decoded.
 * <p>
 * Use: {@code S3Server server = S3Server.start(s3Endpoint)}; {@code getObject(bucket, key)} reads what was stored,
 * {@code putObject} stores an object as an upload would; {@code stop()} frees the port.
 */
public final class S3Server {

    private static final String XMLNS = "http://s3.amazonaws.com/doc/2006-03-01/";

    private static final Pattern PART = Pattern.compile("<PartNumber>\\s*(\\d+)\\s*</PartNumber>");

    /** The widest an image thumbnail is, in pixels. */
    private static final int THUMBNAIL_WIDTH = 320;

    private final Map<String, StoredObject> objects = new ConcurrentHashMap<>();
    private final Map<String, Upload> uploads = new ConcurrentHashMap<>();
    private final HttpServer http;

    private S3Server(URI endpoint) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", endpoint.getPort()), 0);
        http.createContext("/", this::handle);
    }

    /**
     * Starts an empty store on the port of the given endpoint (the app's {@code s3_endpoint} setting).
     */
    public static S3Server start(String s3Endpoint) throws IOException {
        final S3Server server = new S3Server(URI.create(s3Endpoint));
        server.http.start();
        Ln.d("S3 stand-in listening at %s", s3Endpoint);
        return server;
    }

    public void stop() {
        http.stop(0);
    }

    /**
     * The bytes stored under the bucket and key, or null.
     */
    public byte[] getObject(String bucket, String key) {
        final StoredObject object = objects.get(bucket + "/" + key);
        return object == null ? null : object.data;
    }

    /**
     * Stores an object as a PUT would.
     */
    public void putObject(String bucket, String key, byte[] data, String contentType) throws IOException {
        store(bucket, key, new StoredObject(data, contentType, "\"" + md5Hex(data) + "\""));
    }

    /** Stores an object, then makes what the storage service makes of an uploaded image or video. */
    private void store(String bucket, String key, StoredObject object) throws IOException {
        objects.put(bucket + "/" + key, object);
        if (key.startsWith("image/")) {
            BufferedImage image;
            try {
                image = ImageIO.read(new ByteArrayInputStream(object.data));
            } catch (IOException notAnImage) {
                image = null;
            }
            if (image != null) {
                final int width = Math.min(image.getWidth(), THUMBNAIL_WIDTH);
                final int height = Math.max(1, image.getHeight() * width / image.getWidth());
                final BufferedImage thumbnail = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
                final Graphics2D graphics = thumbnail.createGraphics();
                graphics.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
                graphics.drawImage(image, 0, 0, width, height, null);
                graphics.dispose();
                putObject(bucket + "-public", key.replaceFirst("^image/", "image-thumbnails/"), png(thumbnail), "image/png");
            }
        } else if (key.startsWith("video/uploaded/")) {
            final String videoKey = "video/" + key.substring("video/uploaded/".length());
            objects.put(bucket + "/" + videoKey, object);
            final BufferedImage placeholder = new BufferedImage(THUMBNAIL_WIDTH, THUMBNAIL_WIDTH * 9 / 16, BufferedImage.TYPE_INT_RGB);
            final Graphics2D graphics = placeholder.createGraphics();
            graphics.setColor(Color.DARK_GRAY);
            graphics.fillRect(0, 0, placeholder.getWidth(), placeholder.getHeight());
            graphics.dispose();
            final byte[] thumbnail = png(placeholder);
            putObject(bucket, videoKey + "-thumbnail-00001.png", thumbnail, "image/png");
            putObject(bucket + "-public", videoKey + "-thumbnail-00001.png", thumbnail, "image/png");
        }
    }

    private static byte[] png(BufferedImage image) throws IOException {
        final ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        return png.toByteArray();
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            final String path = exchange.getRequestURI().getRawPath();
            final int slash = path.indexOf('/', 1);
            final Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
            final String method = exchange.getRequestMethod();
            Ln.d("S3 stand-in: %s %s", method, exchange.getRequestURI());
            // Bucket-level requests, such as listing a bucket or creating one, get 405 here,
            // whereas S3 serves them.
            if (slash < 0 || slash == path.length() - 1) {
                error(exchange, 405, "MethodNotAllowed", "Only object requests are served.", path);
                return;
            }
            final String bucket = decode(path.substring(1, slash));
            final String key = decode(path.substring(slash + 1));
            final String uploadId = query.get("uploadId");

            if ("POST".equals(method) && query.containsKey("uploads")) {
                initiate(exchange, bucket, key);
            } else if ("PUT".equals(method) && uploadId != null) {
                uploadPart(exchange, uploadId, query.get("partNumber"));
            } else if ("POST".equals(method) && uploadId != null) {
                complete(exchange, bucket, key, uploadId);
            } else if ("DELETE".equals(method) && uploadId != null) {
                final Upload upload = uploads.remove(uploadId);
                if (upload == null) {
                    noSuchUpload(exchange);
                } else {
                    empty(exchange, 204);
                }
            } else if ("PUT".equals(method)) {
                final byte[] data = readBody(exchange);
                final String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
                // Only the body and the Content-Type are kept. S3 also stores x-amz-meta-* user
                // metadata and returns it on GET and HEAD. It also checks a Content-MD5 header
                // against the body and refuses a mismatch with BadDigest. This stub ignores both.
                putObject(bucket, key, data, contentType == null ? "binary/octet-stream" : contentType);
                exchange.getResponseHeaders().set("ETag", objects.get(bucket + "/" + key).etag);
                empty(exchange, 200);
            } else if ("GET".equals(method) || "HEAD".equals(method)) {
                read(exchange, bucket, key, "HEAD".equals(method));
            } else if ("DELETE".equals(method)) {
                objects.remove(bucket + "/" + key);
                empty(exchange, 204);
            } else {
                error(exchange, 405, "MethodNotAllowed", "The specified method is not allowed against this resource.", key);
            }
        } catch (Exception e) {
            Ln.e(e, "S3 stand-in failed");
            error(exchange, 500, "InternalError", String.valueOf(e), null);
        } finally {
            exchange.close();
        }
    }

    private void read(HttpExchange exchange, String bucket, String key, boolean head) throws IOException {
        final StoredObject object = objects.get(bucket + "/" + key);
        if (object == null) {
            if (head) {
                empty(exchange, 404);
            } else {
                error(exchange, 404, "NoSuchKey", "The specified key does not exist.", key);
            }
            return;
        }
        final Headers headers = exchange.getResponseHeaders();
        headers.set("Content-Type", object.contentType);
        headers.set("ETag", object.etag);
        headers.set("Last-Modified", httpDate(object.lastModified));
        // Accept-Ranges is announced, but a Range header is ignored and the whole object comes
        // back with 200, where S3 answers 206 with only the requested bytes.
        headers.set("Accept-Ranges", "bytes");
        requestId(exchange);
        if (head) {
            headers.set("Content-Length", String.valueOf(object.data.length));
            exchange.sendResponseHeaders(200, -1);
            return;
        }
        // Conditional headers such as If-None-Match or If-Modified-Since are never looked at, so
        // this always answers 200 where S3 can answer 304 or 412.
        exchange.sendResponseHeaders(200, object.data.length == 0 ? -1 : object.data.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(object.data);
        }
    }

    private void initiate(HttpExchange exchange, String bucket, String key) throws IOException {
        final String uploadId = UUID.randomUUID().toString().replace("-", "");
        final String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
        uploads.put(uploadId, new Upload(contentType == null ? "binary/octet-stream" : contentType));
        readBody(exchange);
        xml(exchange, 200, "<InitiateMultipartUploadResult xmlns=\"" + XMLNS + "\"><Bucket>" + escape(bucket)
                + "</Bucket><Key>" + escape(key) + "</Key><UploadId>" + uploadId
                + "</UploadId></InitiateMultipartUploadResult>");
    }

    private void uploadPart(HttpExchange exchange, String uploadId, String partNumber) throws IOException {
        final Upload upload = uploads.get(uploadId);
        final byte[] data = readBody(exchange);
        if (upload == null) {
            noSuchUpload(exchange);
            return;
        }
        // Any part number that Integer.valueOf accepts is stored, and a missing or non-numeric one
        // ends in the 500 from handle. S3 only takes part numbers from 1 to 10000 and answers
        // InvalidArgument for any other.
        upload.parts.put(Integer.valueOf(partNumber), data);
        exchange.getResponseHeaders().set("ETag", "\"" + md5Hex(data) + "\"");
        empty(exchange, 200);
    }

    /**
     * Joins the parts named in the CompleteMultipartUpload body, in their order; the ETag is S3's: the MD5 of the
     * parts' MD5s, a dash and the number of parts.
     */
    private void complete(HttpExchange exchange, String bucket, String key, String uploadId) throws IOException {
        final String body = new String(readBody(exchange), StandardCharsets.UTF_8);
        final Upload upload = uploads.get(uploadId);
        if (upload == null) {
            noSuchUpload(exchange);
            return;
        }
        final ByteArrayOutputStream data = new ByteArrayOutputStream();
        final ByteArrayOutputStream digests = new ByteArrayOutputStream();
        int count = 0;
        final Matcher matcher = PART.matcher(body);
        // Only the part numbers in the list are read. S3 also checks each listed ETag against the
        // part's own and refuses a mismatch with InvalidPart. It refuses parts not in ascending
        // order with InvalidPartOrder, and non-final parts under 5 MB with EntityTooSmall. None of
        // these checks happens here.
        while (matcher.find()) {
            final byte[] part = upload.parts.get(Integer.valueOf(matcher.group(1)));
            if (part == null) {
                error(exchange, 400, "InvalidPart", "One or more of the specified parts could not be found.", key);
                return;
            }
            data.write(part);
            digests.write(md5(part));
            count++;
        }
        uploads.remove(uploadId);
        final String etag = "\"" + md5Hex(digests.toByteArray()) + "-" + count + "\"";
        store(bucket, key, new StoredObject(data.toByteArray(), upload.contentType, etag));
        final String host = exchange.getRequestHeaders().getFirst("Host");
        xml(exchange, 200, "<CompleteMultipartUploadResult xmlns=\"" + XMLNS + "\"><Location>http://" + escape(host)
                + "/" + escape(bucket) + "/" + escape(key) + "</Location><Bucket>" + escape(bucket) + "</Bucket><Key>"
                + escape(key) + "</Key><ETag>" + escape(etag) + "</ETag></CompleteMultipartUploadResult>");
    }

    private static void noSuchUpload(HttpExchange exchange) throws IOException {
        error(exchange, 404, "NoSuchUpload", "The specified upload does not exist.", null);
    }

    /**
     * The request body; an {@code aws-chunked} body (SigV4 streaming: "size;chunk-signature=...\r\n" data "\r\n",
     * ending with a chunk of size 0) is unwrapped.
     */
    private static byte[] readBody(HttpExchange exchange) throws IOException {
        final byte[] raw;
        try (InputStream in = exchange.getRequestBody()) {
            final ByteArrayOutputStream out = new ByteArrayOutputStream();
            final byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            raw = out.toByteArray();
        }
        final Headers headers = exchange.getRequestHeaders();
        final String encoding = headers.getFirst("Content-Encoding");
        if (!"STREAMING-AWS4-HMAC-SHA256-PAYLOAD".equals(headers.getFirst("x-amz-content-sha256"))
                && (encoding == null || !encoding.contains("aws-chunked"))) {
            return raw;
        }
        final ByteArrayOutputStream data = new ByteArrayOutputStream();
        int position = 0;
        while (position < raw.length) {
            int lineEnd = position;
            while (raw[lineEnd] != '\r') {
                lineEnd++;
            }
            final String header = new String(raw, position, lineEnd - position, StandardCharsets.US_ASCII);
            final int size = Integer.parseInt(header.split(";")[0].trim(), 16);
            if (size == 0) {
                break;
            }
            data.write(raw, lineEnd + 2, size);
            position = lineEnd + 2 + size + 2;
        }
        return data.toByteArray();
    }

    private static void error(HttpExchange exchange, int status, String code, String message, String key)
            throws IOException {
        xml(exchange, status, "<Error><Code>" + code + "</Code><Message>" + escape(message) + "</Message>"
                + (key == null ? "" : "<Key>" + escape(key) + "</Key>") + "<RequestId>"
                + requestId(exchange) + "</RequestId></Error>");
    }

    private static void xml(HttpExchange exchange, int status, String body) throws IOException {
        final byte[] bytes = ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" + body).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/xml");
        requestId(exchange);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static void empty(HttpExchange exchange, int status) throws IOException {
        requestId(exchange);
        exchange.sendResponseHeaders(status, -1);
    }

    private static String requestId(HttpExchange exchange) {
        String id = exchange.getResponseHeaders().getFirst("x-amz-request-id");
        if (id == null) {
            id = Long.toHexString(System.nanoTime()).toUpperCase(Locale.US);
            exchange.getResponseHeaders().set("x-amz-request-id", id);
            exchange.getResponseHeaders().set("x-amz-id-2", id);
        }
        return id;
    }

    private static Map<String, String> parseQuery(String rawQuery) {
        final Map<String, String> query = new HashMap<>();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                final int equals = pair.indexOf('=');
                query.put(decode(equals < 0 ? pair : pair.substring(0, equals)),
                        equals < 0 ? "" : decode(pair.substring(equals + 1)));
            }
        }
        return query;
    }

    private static String decode(String encoded) {
        try {
            return URLDecoder.decode(encoded.replace("+", "%2B"), "UTF-8");
        } catch (IOException e) {
            throw new IllegalArgumentException(e);
        }
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static String httpDate(Date date) {
        final SimpleDateFormat format = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("GMT"));
        return format.format(date);
    }

    private static byte[] md5(byte[] data) {
        try {
            return MessageDigest.getInstance("MD5").digest(data);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String md5Hex(byte[] data) {
        return String.format("%032x", new BigInteger(1, md5(data)));
    }

    private static final class StoredObject {
        final byte[] data;
        final String contentType;
        final String etag;
        final Date lastModified = new Date();

        StoredObject(byte[] data, String contentType, String etag) {
            this.data = data;
            this.contentType = contentType;
            this.etag = etag;
        }
    }

    private static final class Upload {
        final String contentType;
        final Map<Integer, byte[]> parts = new TreeMap<>();

        Upload(String contentType) {
            this.contentType = contentType;
        }
    }
}
