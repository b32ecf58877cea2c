/*
 * Completes a bucket choice: stored credentials are saved when remembered, then an S3 connection
 * is passed to the listener.
 */
package com.server.auditor.ssh.client.aws.buckets

import com.amazonaws.regions.Region
import com.amazonaws.services.s3.model.Bucket
import com.server.auditor.ssh.client.models.HostBucketWrapper
import com.server.auditor.ssh.client.sftp.fragments.SftpFragment
import kotlinx.coroutines.CoroutineScope

/**
 * Saving happens first; a null listener receives nothing.
 */
internal fun AwsImportFragment2.SelectBucketCoroutine(accessKey: String, secretKey: String, bucketName: String, region: Region) {
    saveCredentialsToStorage()
    onBucketChosenListener?.onBucketSelected(HostBucketWrapper(SftpFragment.S3Connection(accessKey, secretKey, Bucket(bucketName), region.name)))
}
