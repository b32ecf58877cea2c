/*
 * Gson request body carrying one username under the JSON key "username".
 */
package com.server.auditor.ssh.client.synchronization.api.models

import com.google.gson.annotations.SerializedName

data class CheckUsernameModel(@SerializedName("username")
                            val username: String)
