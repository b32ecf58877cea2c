package com.server.auditor.ssh.client.aws.buckets

import com.amazonaws.auth.BasicAWSCredentials
import com.amazonaws.services.s3.AmazonS3Client
import kotlinx.coroutines.withContext

class BucketsLoadCoroutine(
    private val context: AwsBucketContainerFragment,
    private val credentials: BasicAWSCredentials
) {

    /**
     * Any runtime failure while listing buckets falls back to the selected-bucket view; the listed
     * buckets themselves are not used here.
     */
    suspend fun load() = try {

        withContext(context.coroutineScope) {

            val client = AmazonS3Client(credentials)
            client.listBuckets()
        }

        context.showBucketList()
    } catch (e: RuntimeException) {
        context.showSelectedBucket()
    }
}
