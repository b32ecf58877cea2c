package com.torsano.stubs.s3server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for Amazon S3 (the service the AWS SDK's AmazonS3Client talks to): a small working
 * S3-compatible HTTP server on 127.0.0.1, path-style (/bucket/key), keeping its buckets and objects
 * in memory while it runs. It does the calls the app makes: list buckets, get bucket location, list
 * objects (prefix, delimiter, marker, max-keys), put (plain or aws-chunked), get, head, copy (with
 * storage class) and delete object. Signatures are not checked; a request whose Authorization names
 * another access key than the server's gets 403 InvalidAccessKeyId.
 * Run: {@code java -cp stubs/target/classes com.torsano.stubs.s3server.S3Server [port [accessKey]]}
 */
public class S3Server {

    private static final Pattern ACCESS_KEY = Pattern.compile("(?:Credential=|^AWS )([^/:\\s,]+)");
    private static final String XMLNS = " xmlns=\"http://s3.amazonaws.com/doc/2006-03-01/\"";

    /** An object: its bytes, content type, storage class and time of last change. */
    static final class S3Object {
        final byte[] data;
        final String contentType;
        final String storageClass;
        final Date modified = new Date();

        S3Object(byte[] data, String contentType, String storageClass) {
            this.data = data;
            this.contentType = contentType == null ? "binary/octet-stream" : contentType;
            this.storageClass = storageClass == null ? "STANDARD" : storageClass;
        }

        String etag() {
            try {
                StringBuilder hex = new StringBuilder("\"");
                for (byte b : MessageDigest.getInstance("MD5").digest(data)) {
                    hex.append(String.format("%02x", b));
                }
                return hex.append('"').toString();
            } catch (NoSuchAlgorithmException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    static final class Bucket {
        final String region;
        final Date created = new Date();
        final TreeMap<String, S3Object> objects = new TreeMap<>();

        Bucket(String region) {
            this.region = region;
        }
    }

    private final String accessKey;
    private final Map<String, Bucket> buckets = new TreeMap<>();
    private HttpServer server;

    private S3Server(String accessKey) {
        this.accessKey = accessKey;
    }

    /** Starts a server on 127.0.0.1 at the port given (0 for any free one) that takes accessKey. */
    public static S3Server start(int port, String accessKey) throws IOException {
        S3Server s3Server = new S3Server(accessKey);
        s3Server.server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        s3Server.server.createContext("/", s3Server::handle);
        s3Server.server.start();
        return s3Server;
    }

    public static void main(String[] args) throws IOException {
        S3Server s3Server = start(args.length > 0 ? Integer.parseInt(args[0]) : 9000,
                args.length > 1 ? args[1] : "AKIDLOCAL");
        System.out.println("S3 stand-in on " + s3Server.getEndpoint() + ", access key " + s3Server.accessKey);
    }

    /** The endpoint the app's S3 client is pointed at. */
    public String getEndpoint() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public synchronized void createBucket(String name, String region) {
        buckets.put(name, new Bucket(region));
    }

    public synchronized void putObject(String bucket, String key, String content) {
        buckets.get(bucket).objects.put(key, new S3Object(content.getBytes(StandardCharsets.UTF_8), null, null));
    }

    /** The keys of a bucket, in order. */
    public synchronized List<String> keys(String bucket) {
        return new ArrayList<>(buckets.get(bucket).objects.keySet());
    }

    /** An object's content as text. */
    public synchronized String get(String bucket, String key) {
        return new String(buckets.get(bucket).objects.get(key).data, StandardCharsets.UTF_8);
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        try {
            byte[] body = readAll(exchange.getRequestBody());
            String auth = exchange.getRequestHeaders().getFirst("Authorization");
            Matcher matcher = ACCESS_KEY.matcher(auth == null ? "" : auth);
            if (!matcher.find() || !accessKey.equals(matcher.group(1))) {
                error(exchange, 403, "InvalidAccessKeyId",
                        "The AWS Access Key Id you provided does not exist in our records.");
                return;
            }
            String path = exchange.getRequestURI().getRawPath();
            Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
            String[] parts = path.substring(1).split("/", 2);
            String bucketName = decode(parts[0]);
            String key = parts.length > 1 ? decode(parts[1]) : "";
            String method = exchange.getRequestMethod();
            if (bucketName.isEmpty()) {
                // Every method on the root path lists the buckets here, where S3 lists buckets
                // only for a GET on the service.
                listBuckets(exchange);
                return;
            }
            Bucket bucket = buckets.get(bucketName);
            if (bucket == null) {
                error(exchange, 404, "NoSuchBucket", "The specified bucket does not exist");
                return;
            }
            exchange.getResponseHeaders().add("x-amz-bucket-region", bucket.region);
            if (key.isEmpty()) {
                // Any method on a bucket path with no key ends up here, so a PUT or DELETE of a
                // bucket only lists its objects and changes nothing, where S3 would create or
                // delete the bucket; buckets come only from createBucket.
                bucketCall(exchange, bucketName, bucket, query);
            } else {
                objectCall(exchange, method, bucket, key, body);
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            error(exchange, 500, "InternalError", String.valueOf(e));
        }
    }

    private void listBuckets(HttpExchange exchange) throws IOException {
        StringBuilder xml = new StringBuilder("<ListAllMyBucketsResult" + XMLNS + ">" + owner() + "<Buckets>");
        for (Map.Entry<String, Bucket> entry : buckets.entrySet()) {
            xml.append("<Bucket><Name>").append(escape(entry.getKey())).append("</Name><CreationDate>")
                    .append(iso(entry.getValue().created)).append("</CreationDate></Bucket>");
        }
        send(exchange, 200, xml.append("</Buckets></ListAllMyBucketsResult>").toString());
    }

    private void bucketCall(HttpExchange exchange, String name, Bucket bucket, Map<String, String> query)
            throws IOException {
        if (query.containsKey("location")) {
            // S3 answers an empty constraint for us-east-1
            String region = "us-east-1".equals(bucket.region) ? "" : bucket.region;
            send(exchange, 200, "<LocationConstraint" + XMLNS + ">" + region + "</LocationConstraint>");
        } else {
            listObjects(exchange, name, bucket, query);
        }
    }

    private void listObjects(HttpExchange exchange, String name, Bucket bucket, Map<String, String> query) throws IOException {
        String prefix = query.getOrDefault("prefix", "");
        String delimiter = query.get("delimiter");
        String marker = query.get("marker");
        // max-keys is used as given, so 5000 returns up to 5000 keys in one page, where S3 returns
        // at most 1000 however high it is set.
        int maxKeys = Integer.parseInt(query.getOrDefault("max-keys", "1000"));
        StringBuilder contents = new StringBuilder();
        TreeSet<String> commonPrefixes = new TreeSet<>();
        int count = 0;
        String last = null;
        boolean truncated = false;
        for (Map.Entry<String, S3Object> entry : bucket.objects.entrySet()) {
            String key = entry.getKey();
            if (!key.startsWith(prefix) || (marker != null && key.compareTo(marker) <= 0)) {
                continue;
            }
            int cut = delimiter == null || delimiter.isEmpty() ? -1 : key.indexOf(delimiter, prefix.length());
            String common = cut < 0 ? null : key.substring(0, cut + delimiter.length());
            if (common != null && commonPrefixes.contains(common)) {
                last = key;
                continue;
            }
            if (count == maxKeys) {
                truncated = true;
                break;
            }
            count++;
            last = key;
            if (common != null) {
                commonPrefixes.add(common);
                continue;
            }
            S3Object object = entry.getValue();
            contents.append("<Contents><Key>").append(escape(key)).append("</Key><LastModified>")
                    .append(iso(object.modified)).append("</LastModified><ETag>").append(escape(object.etag()))
                    .append("</ETag><Size>").append(object.data.length).append("</Size><StorageClass>")
                    .append(object.storageClass).append("</StorageClass>").append(owner()).append("</Contents>");
        }
        StringBuilder xml = new StringBuilder("<ListBucketResult" + XMLNS + "><Name>").append(escape(name))
                .append("</Name><Prefix>").append(escape(prefix)).append("</Prefix>");
        xml.append("<Marker>").append(marker == null ? "" : escape(marker)).append("</Marker>");
        if (truncated && delimiter != null) {
            xml.append("<NextMarker>").append(escape(last)).append("</NextMarker>");
        }
        xml.append("<MaxKeys>").append(maxKeys).append("</MaxKeys>");
        if (delimiter != null) {
            xml.append("<Delimiter>").append(escape(delimiter)).append("</Delimiter>");
        }
        xml.append("<IsTruncated>").append(truncated).append("</IsTruncated>").append(contents);
        for (String common : commonPrefixes) {
            xml.append("<CommonPrefixes><Prefix>").append(escape(common)).append("</Prefix></CommonPrefixes>");
        }
        send(exchange, 200, xml.append("</ListBucketResult>").toString());
    }

    private void objectCall(HttpExchange exchange, String method, Bucket bucket, String key, byte[] body) throws IOException {
        Map<String, String> headers = new HashMap<>();
        exchange.getRequestHeaders().forEach((name, values) -> headers.put(name.toLowerCase(Locale.ROOT), values.get(0)));
        if ("PUT".equals(method)) {
            String copySource = headers.get("x-amz-copy-source");
            if (copySource != null) {
                String[] source = decode(copySource.startsWith("/") ? copySource.substring(1) : copySource).split("/", 2);
                Bucket sourceBucket = buckets.get(source[0]);
                S3Object original = sourceBucket == null || source.length < 2 ? null : sourceBucket.objects.get(source[1]);
                if (original == null) {
                    error(exchange, 404, "NoSuchKey", "The specified key does not exist.");
                    return;
                }
                // The copy always keeps the source's content type and ignores
                // x-amz-metadata-directive, where S3 with REPLACE takes the request's headers; a
                // copy of an object onto itself with nothing changed is accepted here, which S3
                // refuses.
                S3Object copy = new S3Object(original.data, original.contentType, headers.get("x-amz-storage-class"));
                bucket.objects.put(key, copy);
                send(exchange, 200, "<CopyObjectResult" + XMLNS + "><LastModified>" + iso(copy.modified)
                        + "</LastModified><ETag>" + escape(copy.etag()) + "</ETag></CopyObjectResult>");
                return;
            }
            if ("STREAMING-AWS4-HMAC-SHA256-PAYLOAD".equals(headers.get("x-amz-content-sha256"))) {
                body = decodeChunked(body);
            }
            // Only the body, content type and storage class are kept: x-amz-meta-* headers are
            // dropped and Content-MD5 is not checked, where S3 stores the user metadata and
            // refuses a body whose digest does not match.
            S3Object object = new S3Object(body, headers.get("content-type"), headers.get("x-amz-storage-class"));
            bucket.objects.put(key, object);
            exchange.getResponseHeaders().add("ETag", object.etag());
            send(exchange, 200, null);
            return;
        }
        S3Object object = bucket.objects.get(key);
        if ("DELETE".equals(method)) {
            bucket.objects.remove(key);
            send(exchange, 204, null);
            return;
        }
        if (object == null) {
            error(exchange, 404, "NoSuchKey", "The specified key does not exist.");
            return;
        }
        // Range and conditional headers such as If-None-Match are ignored, so a GET always sends
        // the whole object with 200, where S3 answers 206 for a range and 304 when the condition
        // is not met.
        SimpleDateFormat rfc822 = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US);
        rfc822.setTimeZone(TimeZone.getTimeZone("GMT"));
        exchange.getResponseHeaders().add("ETag", object.etag());
        exchange.getResponseHeaders().add("Last-Modified", rfc822.format(object.modified));
        exchange.getResponseHeaders().add("Content-Type", object.contentType);
        if (!"STANDARD".equals(object.storageClass)) {
            exchange.getResponseHeaders().add("x-amz-storage-class", object.storageClass);
        }
        if ("HEAD".equals(method)) {
            exchange.getResponseHeaders().add("Content-Length", String.valueOf(object.data.length));
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
            return;
        }
        exchange.sendResponseHeaders(200, object.data.length == 0 ? -1 : object.data.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(object.data);
        }
    }

    /** The payload of an aws-chunked body: "size;chunk-signature=...\r\n" data "\r\n", up to size 0. */
    private static byte[] decodeChunked(byte[] body) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int pos = 0;
        while (pos < body.length) {
            int lineEnd = pos;
            while (body[lineEnd] != '\r') {
                lineEnd++;
            }
            String header = new String(body, pos, lineEnd - pos, StandardCharsets.US_ASCII);
            int size = Integer.parseInt(header.split(";")[0], 16);
            if (size == 0) {
                break;
            }
            out.write(body, lineEnd + 2, size);
            pos = lineEnd + 2 + size + 2;
        }
        return out.toByteArray();
    }

    private String owner() {
        return "<Owner><ID>" + escape(accessKey) + "</ID><DisplayName>local</DisplayName></Owner>";
    }

    private static void error(HttpExchange exchange, int status, String code, String message) throws IOException {
        send(exchange, status, "<Error><Code>" + code + "</Code><Message>" + escape(message) + "</Message><Resource>"
                + escape(exchange.getRequestURI().getPath()) + "</Resource><RequestId>local</RequestId></Error>");
    }

    private static void send(HttpExchange exchange, int status, String xml) throws IOException {
        exchange.getResponseHeaders().add("x-amz-request-id", "local");
        if (xml == null || "HEAD".equals(exchange.getRequestMethod())) {
            exchange.sendResponseHeaders(status, -1);
            exchange.close();
            return;
        }
        byte[] bytes = ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>" + xml).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().add("Content-Type", "application/xml");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static Map<String, String> parseQuery(String rawQuery) {
        Map<String, String> query = new HashMap<>();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                int eq = pair.indexOf('=');
                query.put(decode(eq < 0 ? pair : pair.substring(0, eq)), eq < 0 ? "" : decode(pair.substring(eq + 1)));
            }
        }
        return query;
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s.replace("+", "%2B"), "UTF-8");
        } catch (java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static String iso(Date date) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(date);
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
