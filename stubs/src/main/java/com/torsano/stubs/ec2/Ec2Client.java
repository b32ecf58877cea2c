// Stand-in for an EC2 client (the registry does not serve aws-android-sdk-ec2, and aws-java-sdk-ec2
// is on the class path for its model classes only, its own client needing the Java SDK core). It
// sends EC2's DescribeInstances query, signed with AWS Signature V4 by aws-android-sdk-core's
// signer, to Amazon EC2 in the client's region, or to the endpoint the system property
// torsano.ec2.endpoint names (the stubs' Ec2Server), and reads the answer into the model classes.
package com.torsano.stubs.ec2;

import com.amazonaws.AmazonClientException;
import com.amazonaws.AmazonServiceException;
import com.amazonaws.DefaultRequest;
import com.amazonaws.auth.AWS4Signer;
import com.amazonaws.auth.AWSCredentials;
import com.amazonaws.http.HttpMethodName;
import com.amazonaws.regions.Region;
import com.amazonaws.services.ec2.model.Instance;
import com.amazonaws.services.ec2.model.Placement;
import com.amazonaws.services.ec2.model.Reservation;
import com.amazonaws.services.ec2.model.Tag;
import com.amazonaws.util.HttpUtils;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

public class Ec2Client {
    /** System property that names the EC2 endpoint; unset, the client talks to Amazon EC2 in its region. */
    public static final String ENDPOINT_PROPERTY = "torsano.ec2.endpoint";

    private final AWSCredentials credentials;
    private Region region;

    public Ec2Client(AWSCredentials credentials) {
        this.credentials = credentials;
    }

    public void setRegion(Region region) {
        this.region = region;
    }

    /** The reservations (with their instances) of the client's region. */
    public List<Reservation> describeInstances() {
        // setRegion must come first, even when the endpoint property is set, because both the
        // default URL and the signing region read it; the signed credential scope's region is what
        // the stubs' Ec2Server filters instances by.
        String endpoint = System.getProperty(ENDPOINT_PROPERTY, "https://ec2." + region.getName() + ".amazonaws.com");
        DefaultRequest<Void> request = new DefaultRequest<>("AmazonEC2");
        request.setEndpoint(URI.create(endpoint));
        request.setHttpMethod(HttpMethodName.POST);
        request.addParameter("Action", "DescribeInstances");
        request.addParameter("Version", "2016-11-15");
        request.addHeader("Content-Type", "application/x-www-form-urlencoded; charset=utf-8");
        AWS4Signer signer = new AWS4Signer();
        signer.setServiceName("ec2");
        signer.setRegionName(region.getName());
        signer.sign(request, credentials);
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(endpoint + "/").openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            for (Map.Entry<String, String> header : request.getHeaders().entrySet()) {
                if (!"Host".equalsIgnoreCase(header.getKey())) {
                    connection.setRequestProperty(header.getKey(), header.getValue());
                }
            }
            try (OutputStream out = connection.getOutputStream()) {
                out.write(HttpUtils.encodeParameters(request).getBytes(StandardCharsets.UTF_8));
            }
            int status = connection.getResponseCode();
            Element root;
            try (InputStream in = status < 300 ? connection.getInputStream() : connection.getErrorStream()) {
                DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
                root = factory.newDocumentBuilder().parse(in).getDocumentElement();
            }
            if (status >= 300) {
                // An error body without Errors and Error leaves the message and code null instead
                // of failing, since child and text pass null through.
                Element error = child(child(root, "Errors"), "Error");
                AmazonServiceException e = new AmazonServiceException(text(error, "Message"));
                e.setErrorCode(text(error, "Code"));
                e.setStatusCode(status);
                e.setServiceName("AmazonEC2");
                throw e;
            }
            List<Reservation> reservations = new ArrayList<>();
            for (Element item : items(root, "reservationSet")) {
                List<Instance> instances = new ArrayList<>();
                for (Element instance : items(item, "instancesSet")) {
                    List<Tag> tags = new ArrayList<>();
                    for (Element tag : items(instance, "tagSet")) {
                        tags.add(new Tag(text(tag, "key"), text(tag, "value")));
                    }
                    // Only these fields are read; the rest, such as the instance state, stay
                    // unset, unlike the AWS SDK's own unmarshaller, which reads every field.
                    instances.add(new Instance().withInstanceId(text(instance, "instanceId"))
                            .withInstanceType(text(instance, "instanceType"))
                            .withPlacement(new Placement(text(child(instance, "placement"), "availabilityZone")))
                            .withPublicDnsName(text(instance, "dnsName"))
                            .withPrivateIpAddress(text(instance, "privateIpAddress"))
                            .withPublicIpAddress(text(instance, "ipAddress"))
                            .withTags(tags));
                }
                reservations.add(new Reservation().withReservationId(text(item, "reservationId"))
                        .withOwnerId(text(item, "ownerId")).withInstances(instances));
            }
            return reservations;
        } catch (IOException | ParserConfigurationException | SAXException e) {
            throw new AmazonClientException("Unable to reach Amazon EC2 at " + endpoint + ": " + e.getMessage(), e);
        }
    }

    /** The first child element of that name, or null. */
    private static Element child(Element parent, String name) {
        for (Node node = parent == null ? null : parent.getFirstChild(); node != null; node = node.getNextSibling()) {
            if (node instanceof Element && name.equals(node.getNodeName())) {
                return (Element) node;
            }
        }
        return null;
    }

    /** The text of the child element of that name, or null when there is none. */
    private static String text(Element parent, String name) {
        Element element = child(parent, name);
        return element == null ? null : element.getTextContent();
    }

    /** The item elements of the set of that name. */
    private static List<Element> items(Element parent, String set) {
        List<Element> items = new ArrayList<>();
        Element setElement = child(parent, set);
        for (Node node = setElement == null ? null : setElement.getFirstChild(); node != null; node = node.getNextSibling()) {
            if (node instanceof Element && "item".equals(node.getNodeName())) {
                items.add((Element) node);
            }
        }
        return items;
    }
}
