/*
 * Lists the S3 buckets available to an access and secret key pair, passed in a Bundle, on a
 * background thread through Android's AsyncTaskLoader. The constructor captures both keys once.
 * loadInBackground builds an S3 client from them, fetches every bucket and looks up each one's
 * location. Each bucket is wrapped, with the same keys, in a HostBucketWrapper for the caller.
 */
package com.server.auditor.ssh.client.sftp.aws;

import android.content.Context;
import android.os.Bundle;

import androidx.loader.content.AsyncTaskLoader;

import com.amazonaws.auth.BasicAWSCredentials;
import com.amazonaws.regions.Region;
import com.amazonaws.regions.Regions;
import com.amazonaws.services.s3.AmazonS3Client;
import com.amazonaws.services.s3.model.AmazonS3Exception;
import com.amazonaws.services.s3.model.Bucket;
import com.server.auditor.ssh.client.models.HostBucketWrapper;
import com.server.auditor.ssh.client.sftp.fragments.SftpFragment;

import java.util.ArrayList;
import java.util.List;

public class AwsBucketsLoader extends AsyncTaskLoader<List<HostBucketWrapper>> {

    private String secretKey;
    private String accessKey;

    public AwsBucketsLoader(Context context, Bundle extras) {
        super(context);

        // Bundle.getString yields null for a missing key, so a bundle without these entries leaves
        // the credentials null.
        secretKey = extras.getString("secret_key");
        accessKey = extras.getString("access_key");
    }

    @Override
    public List<HostBucketWrapper> loadInBackground() {
        BasicAWSCredentials credentials = new BasicAWSCredentials(accessKey, secretKey);

        try {
            AmazonS3Client s3Client = new AmazonS3Client(credentials);

            s3Client.setRegion(Region.getRegion(Regions.DEFAULT_REGION));
            S3Endpoint.apply(s3Client);

            List<Bucket> buckets = s3Client.listBuckets();

            List<HostBucketWrapper> wrappedList = new ArrayList<>();

            String bucketLocation;
            // Each bucket's location is looked up separately, so the list costs one extra request
            // per bucket.
            for (Bucket bucket : buckets) {
                try {
                    bucketLocation = s3Client.getBucketLocation(bucket.getName());
                } catch (AmazonS3Exception ex) {
                    // A failed location lookup does not abort the listing; the bucket is still
                    // returned with an empty location string.
                    bucketLocation = "";
                }
                wrappedList.add(new HostBucketWrapper(new SftpFragment.S3Connection(accessKey, secretKey, bucket, bucketLocation)));
            }

            return wrappedList;
        } catch (AmazonS3Exception ex) {
            return null;
        }
    }
}
