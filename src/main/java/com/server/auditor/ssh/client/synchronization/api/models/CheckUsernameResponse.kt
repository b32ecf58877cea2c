/*
 * Gson-mapped reply whose JSON "result" field becomes a Boolean.
 */
package com.server.auditor.ssh.client.synchronization.api.models

import com.google.gson.annotations.SerializedName

data class CheckUsernameResponse(@SerializedName("result")
                               val result: Boolean)
