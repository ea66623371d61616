/*
 * Lists first-install version codes that make users eligible for phone login.
 */
@file:JvmName("VersionCodes")

package com.example.android.softkeyboard.Activities

val versionCodes: List<Int> = listOf(553, 555, 564)
