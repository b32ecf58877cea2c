/*
 * Reads the stored account user type from app preferences, giving an empty string when the key is
 * absent.
 */
package com.server.auditor.ssh.client.navigation

import com.server.auditor.ssh.client.app.AppSettings

/**
 * Возвращает сохранённый тип аккаунта пользователя
 */

internal suspend fun choosePlanUserTypeCoroutine(): String? {
    val settings = AppSettings.getInstance().preferences

    return settings.getString("key_account_user_type", "")
}
