/*
 * The package names whose send fields EnterSendHintController checks before showing its enter
 * hint.
 */
package com.example.android.softkeyboard

object WhatsAppPackages
{
    private val packageNames = listOf("com.whatsapp",
            "com.whatsapp.w4b")
    fun getPackageNames() = packageNames

}
