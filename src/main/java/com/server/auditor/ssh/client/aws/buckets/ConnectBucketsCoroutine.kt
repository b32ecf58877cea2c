/*
 * Checks S3 credentials for the import screen with one S3 request, then either moves the screen on
 * or marks its fields invalid. With no bucket name it lists buckets in the default region and, on
 * success, saves the credentials and shows the bucket list. With a name it lists that bucket's
 * objects and hands off to SelectBucketCoroutine. The S3 requests run on the caller's dispatcher;
 * only UI steps switch to Dispatchers.Main.
 */
package com.server.auditor.ssh.client.aws.buckets

import androidx.lifecycle.Lifecycle
import com.amazonaws.auth.BasicAWSCredentials
import com.amazonaws.regions.Region
import com.amazonaws.regions.Regions
import com.amazonaws.services.s3.AmazonS3Client
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.sftp.aws.S3Endpoint
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import logging.core.Logger

internal suspend fun AwsImportFragment2.ConnectBucketsCoroutine(
    awsCredentials: BasicAWSCredentials,
    awsRegion: Region,
    awsBucketName: String,
    awsAccessKey: String,
    awsSecretToken: String
) {
    val amazonClient = S3Endpoint.apply(AmazonS3Client(awsCredentials, awsRegion))
    if (awsBucketName.isEmpty()) {
        // Without a bucket name the credentials are checked by listing all buckets
        amazonClient.setRegion(Region.getRegion(Regions.DEFAULT_REGION))
        // The S3Endpoint adjustment is applied again after the region change, in the same order
        // used when the client was built.
        S3Endpoint.apply(amazonClient)
        try {
            amazonClient.listBuckets()
            withContext(Dispatchers.Main) {
                saveCredentialsToStorage()
                showBucketsFragment()
            }
        } catch (e: RuntimeException) {
            withContext(Dispatchers.Main) {
                Logger.error(e)
                // Field errors are set only while the fragment is at least RESUMED, so a screen
                // left during the request is not touched.
                if (lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED)) {
                    accessKeyEditText?.error = getString(R.string.aws_s3_access_key_invalid)
                    secretKeyEditText?.error = getString(R.string.aws_s3_secret_token_invalid)
                }
            }
        }
    } else {
        try {
            // Listing the named bucket tests both the keys and access to that bucket, so any
            // failure marks all three fields.
            amazonClient.listObjects(awsBucketName)
            withContext(Dispatchers.Main) {
                SelectBucketCoroutine(awsAccessKey, awsSecretToken, awsBucketName, awsRegion)
            }
        } catch (e: RuntimeException) {
            withContext(Dispatchers.Main) {
                Logger.error(e)
                if (lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED)) {
                    accessKeyEditText?.error = getString(R.string.aws_s3_access_key_invalid)
                    secretKeyEditText?.error = getString(R.string.aws_s3_secret_token_invalid)
                    bucketNameEditText?.error = getString(R.string.aws_s3_specific_bucket_name_invalid)
                }
            }
        }
    }
}
