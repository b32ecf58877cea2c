package com.server.auditor.ssh.client.app.changepassword

import com.crashlytics.android.Crashlytics
import com.google.firebase.iid.FirebaseInstanceId
import java.io.IOException
import kotlinx.coroutines.CoroutineScope

// Deletes the Firebase instance id; failures are only reported to Crashlytics.
internal val firebaseInstanceCleanupCoroutine: suspend CoroutineScope.() -> Unit = {
    try {
        // deleteInstanceId blocks on network I/O, so this must run off the main thread; a failure
        // leaves the old id in place.
        FirebaseInstanceId.getInstance().deleteInstanceId()
    } catch (exception: IOException) {
        Crashlytics.logException(exception)
    }
}
