/*
 * Lists S3 buckets with the given credentials in the fragment's coroutine context, then tells the
 * fragment to show its bucket list, or the selected bucket if a RuntimeException is thrown.
 */
package com.server.auditor.ssh.client.aws.buckets

import com.amazonaws.auth.BasicAWSCredentials
import com.amazonaws.services.s3.AmazonS3Client
import com.server.auditor.ssh.client.sftp.aws.S3Endpoint
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.withContext

class BucketsLoadCoroutine(
    private val context: S3BucketsFragment,
    private val credentials: BasicAWSCredentials
) : suspend (CoroutineScope) -> Unit {

    /**
     * The passed scope is not used; the work runs in the context from the fragment.
     */
    override suspend fun invoke(scope: CoroutineScope) = load()


    suspend fun load() = try {

        withContext(S3BucketsFragment.getCoroutineScope(context)) {

            val client = S3Endpoint.apply(AmazonS3Client(credentials))
            client.listBuckets()
        }

        S3BucketsFragment.showBucketList(context)
    } catch (e: RuntimeException) {
        S3BucketsFragment.showSelectedBucket(context)
    }
}
