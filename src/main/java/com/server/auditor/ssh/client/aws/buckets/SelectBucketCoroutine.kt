package com.server.auditor.ssh.client.aws.buckets

import com.amazonaws.services.s3.model.Bucket
import com.server.auditor.ssh.client.models.HostBucketWrapper
import com.server.auditor.ssh.client.sftp.fragments.SftpFragment
import kotlinx.coroutines.CoroutineScope

/**
 * Credentials are saved before the selection is passed on, so remembering takes effect even if the
 * listener leaves this screen.
 */
internal suspend fun CoroutineScope.SelectBucketCoroutine(connectBucketsCoroutine: ConnectBucketsCoroutine) = with(connectBucketsCoroutine) {
    fragment.saveCredentialsToStorage()
    fragment.onBucketChosenListener?.onBucketSelected(HostBucketWrapper(SftpFragment.S3Connection(accessKey, secretKey, Bucket(bucketName), region.name)))
}
