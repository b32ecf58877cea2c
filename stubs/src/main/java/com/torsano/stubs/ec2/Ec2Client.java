// Stand-in for an EC2 client (the registry does not serve aws-android-sdk-ec2, and aws-java-sdk-ec2
// is on the class path for its model classes only, its own client needing the Java SDK core). No
// EC2 endpoint is reachable here: every call fails as an unreachable service does.
package com.torsano.stubs.ec2;

import com.amazonaws.AmazonClientException;
import com.amazonaws.auth.AWSCredentials;
import com.amazonaws.regions.Region;
import com.amazonaws.services.ec2.model.Reservation;

import java.util.List;

public class Ec2Client {
    private Region region;

    public Ec2Client(AWSCredentials credentials) {
    }

    public void setRegion(Region region) {
        this.region = region;
    }

    /** The reservations (with their instances) of the client's region. */
    public List<Reservation> describeInstances() {
        throw new AmazonClientException("Amazon EC2 is not reachable (region " + region + ")");
    }
}
