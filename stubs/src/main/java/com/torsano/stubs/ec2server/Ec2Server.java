/*
 * Each request goes through handle, which merges URL and form parameters, takes the access key and
 * region from the Authorization credential scope, and answers DescribeInstances from the shared
 * instance list, which addInstance fills under the same lock.
 */
package com.torsano.stubs.ec2server;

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
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for Amazon EC2 (the service the app's Ec2Client talks to): a small working HTTP server
 * on 127.0.0.1 that keeps its instances in memory while it runs and answers the EC2 query API's
 * DescribeInstances with the instances of the region the request's credential scope names, each in
 * a reservation of its own (instance id, type, zone, public DNS name, private and public address,
 * Name tag). Signatures are not checked; a request whose Authorization names another access key
 * than the server's gets 401 AuthFailure.
 * Run: {@code java -cp stubs/target/classes com.torsano.stubs.ec2server.Ec2Server [port [accessKey
 * [name,type,zone,privateIp,publicIp,publicDns ...]]]}
 */
public class Ec2Server {

    private static final Pattern CREDENTIAL = Pattern.compile("Credential=([^/\\s,]+)/[^/]*/([^/]+)/");
    private static final String XMLNS = " xmlns=\"http://ec2.amazonaws.com/doc/2016-11-15/\"";

    /** An instance; its region is its availability zone less the zone's letter. */
    static final class Instance {
        final String id;
        final String name;
        final String type;
        final String zone;
        final String privateIp;
        final String publicIp;
        final String publicDns;

        Instance(String id, String name, String type, String zone, String privateIp, String publicIp, String publicDns) {
            this.id = id;
            this.name = name;
            this.type = type;
            this.zone = zone;
            this.privateIp = privateIp;
            this.publicIp = publicIp;
            this.publicDns = publicDns;
        }

        /**
         * For example, us-east-1a gives us-east-1.
         */
        String region() {
            return zone.substring(0, zone.length() - 1);
        }
    }

    private final String accessKey;
    private final List<Instance> instances = new ArrayList<>();
    private HttpServer server;

    private Ec2Server(String accessKey) {
        this.accessKey = accessKey;
    }

    /** Starts a server on 127.0.0.1 at the port given (0 for any free one) that takes accessKey. */
    public static Ec2Server start(int port, String accessKey) throws IOException {
        Ec2Server ec2Server = new Ec2Server(accessKey);
        ec2Server.server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        ec2Server.server.createContext("/", ec2Server::handle);
        ec2Server.server.start();
        return ec2Server;
    }

    public static void main(String[] args) throws IOException {
        Ec2Server ec2Server = start(args.length > 0 ? Integer.parseInt(args[0]) : 9001,
                args.length > 1 ? args[1] : "AKIDLOCAL");
        for (int i = 2; i < args.length; i++) {
            String[] fields = args[i].split(",", -1);
            ec2Server.addInstance(fields[0], fields[1], fields[2], fields[3], fields[4], fields[5]);
        }
        System.out.println("EC2 stand-in on " + ec2Server.getEndpoint() + ", access key " + ec2Server.accessKey);
    }

    /** The endpoint the app's EC2 client is pointed at. */
    public String getEndpoint() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** Adds a running instance in the zone given (for example us-east-1a); returns its id. */
    public synchronized String addInstance(String name, String type, String zone, String privateIp, String publicIp,
                                           String publicDns) {
        // Ids count up from 1 in 17 hex digits, so the first is i-00000000000000001, while EC2's
        // ids are not sequential.
        String id = String.format("i-%017x", instances.size() + 1);
        instances.add(new Instance(id, name, type, zone, privateIp, publicIp, publicDns));
        return id;
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        try {
            Map<String, String> params = parseQuery(exchange.getRequestURI().getRawQuery());
            params.putAll(parseQuery(new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8)));
            String auth = exchange.getRequestHeaders().getFirst("Authorization");
            Matcher matcher = CREDENTIAL.matcher(auth == null ? "" : auth);
            if (!matcher.find() || !accessKey.equals(matcher.group(1))) {
                error(exchange, 401, "AuthFailure", "AWS was not able to validate the provided access credentials");
                return;
            }
            // Only the Action parameter is read, so filters and instance ids in the request are
            // ignored and every instance of the region is returned, unlike EC2.
            if (!"DescribeInstances".equals(params.get("Action"))) {
                error(exchange, 400, "InvalidAction", "The action " + params.get("Action") + " is not valid for this web service.");
                return;
            }
            describeInstances(exchange, matcher.group(2));
        } catch (RuntimeException e) {
            e.printStackTrace();
            error(exchange, 500, "InternalError", String.valueOf(e));
        }
    }

    private void describeInstances(HttpExchange exchange, String region) throws IOException {
        StringBuilder xml = new StringBuilder("<DescribeInstancesResponse" + XMLNS
                + "><requestId>local</requestId><reservationSet>");
        for (Instance instance : instances) {
            if (!instance.region().equals(region)) {
                continue;
            }
            // Every instance is reported running (state 16), its reservation id is r- plus the
            // instance id's digits, and the owner is the access key rather than an account id as
            // EC2 gives.
            xml.append("<item><reservationId>r-").append(instance.id.substring(2)).append("</reservationId>")
                    .append("<ownerId>").append(escape(accessKey)).append("</ownerId><instancesSet><item>")
                    .append(element("instanceId", instance.id))
                    .append("<instanceState><code>16</code><name>running</name></instanceState>")
                    .append(element("dnsName", instance.publicDns))
                    .append(element("instanceType", instance.type))
                    .append("<placement>").append(element("availabilityZone", instance.zone)).append("</placement>")
                    .append(element("privateIpAddress", instance.privateIp))
                    .append(element("ipAddress", instance.publicIp));
            if (instance.name != null && !instance.name.isEmpty()) {
                xml.append("<tagSet><item><key>Name</key>").append(element("value", instance.name)).append("</item></tagSet>");
            }
            xml.append("</item></instancesSet></item>");
        }
        send(exchange, 200, xml.append("</reservationSet></DescribeInstancesResponse>").toString());
    }

    /** An element with its text; none for a null or empty value, as EC2 leaves out what an instance lacks. */
    private static String element(String name, String value) {
        return value == null || value.isEmpty() ? "" : "<" + name + ">" + escape(value) + "</" + name + ">";
    }

    private static void error(HttpExchange exchange, int status, String code, String message) throws IOException {
        send(exchange, status, "<Response><Errors><Error><Code>" + code + "</Code><Message>" + escape(message)
                + "</Message></Error></Errors><RequestID>local</RequestID></Response>");
    }

    private static void send(HttpExchange exchange, int status, String xml) throws IOException {
        byte[] bytes = ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>" + xml).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().add("Content-Type", "text/xml;charset=UTF-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static Map<String, String> parseQuery(String rawQuery) {
        Map<String, String> query = new HashMap<>();
        if (rawQuery != null && !rawQuery.isEmpty()) {
            for (String pair : rawQuery.split("&")) {
                int eq = pair.indexOf('=');
                query.put(decode(eq < 0 ? pair : pair.substring(0, eq)), eq < 0 ? "" : decode(pair.substring(eq + 1)));
            }
        }
        return query;
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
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
