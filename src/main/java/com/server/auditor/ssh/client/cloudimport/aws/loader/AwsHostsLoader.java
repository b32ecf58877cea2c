/*
 * Runs off the main thread through AsyncTaskLoader: it builds an Ec2Client from the two keys,
 * points it at the named region and flattens every reservation's instances into one list.
 */
package com.server.auditor.ssh.client.cloudimport.aws.loader;

import android.content.Context;
import android.os.Bundle;

import androidx.loader.content.AsyncTaskLoader;

import com.amazonaws.AmazonClientException;
import com.amazonaws.auth.BasicAWSCredentials;
import com.amazonaws.regions.Region;
import com.amazonaws.services.ec2.model.Instance;
import com.amazonaws.services.ec2.model.Reservation;
import com.torsano.stubs.ec2.Ec2Client;

import java.util.ArrayList;
import java.util.List;

/**
 * Loads the EC2 instances of the region given under "regions" with the keys given under
 * "access_key" and "secret_key"; null when AWS refuses the keys or cannot be reached.
 */
public class AwsHostsLoader extends AsyncTaskLoader<List<Instance>> {
    private final String mAccessKey;
    private final String mSecretKey;
    private final String mRegion;

    public AwsHostsLoader(Context context, Bundle args) {
        super(context);
        mAccessKey = args.getString("access_key");
        mSecretKey = args.getString("secret_key");
        // The "regions" entry holds a single region name, which is passed to Region.getRegion.
        mRegion = args.getString("regions");
    }

    @Override
    public List<Instance> loadInBackground() {
        try {
            Ec2Client ec2 = new Ec2Client(new BasicAWSCredentials(mAccessKey, mSecretKey));
            ec2.setRegion(Region.getRegion(mRegion));
            List<Instance> instances = new ArrayList<>();
            // Each reservation holds several instances, so the result follows reservation order
            // and then each reservation's own instance order.
            for (Reservation reservation : ec2.describeInstances()) {
                instances.addAll(reservation.getInstances());
            }
            return instances;
        } catch (AmazonClientException e) {
            // Callers must treat null as a failure, which is distinct from an empty list meaning
            // the region has no instances.
            return null;
        }
    }
}
