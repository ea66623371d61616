/*
 * Version code lists read by VersionGate. allowedVersions is empty, so it matches no code.
 */
package com.example.android.softkeyboard

object VersionCodes
{
    private val excludedVersions = listOf(578)
    fun getExcludedVersions() = excludedVersions
    private val allowedVersions = listOf<Int>()
    fun getAllowedVersions() = allowedVersions
}
