// Stand-in for aws-android-sdk-ec2's AmazonEC2Client (the registry does not serve the Android EC2
// client; aws-java-sdk-ec2 is on the class path for its model classes only). No EC2 endpoint is
// reachable here: every call fails as an unreachable service does.
package com.amazonaws.services.ec2;

import com.amazonaws.AmazonClientException;
import com.amazonaws.auth.AWSCredentials;
import com.amazonaws.regions.Region;
import com.amazonaws.services.ec2.model.Reservation;

import java.util.List;

public class AmazonEC2Client {
    private Region region;

    public AmazonEC2Client(AWSCredentials credentials) {
    }

    public void setRegion(Region region) {
        this.region = region;
    }

    /** The reservations (with their instances) of the client's region. */
    public List<Reservation> describeInstances() {
        throw new AmazonClientException("Amazon EC2 is not reachable (region " + region + ")");
    }
}
