/*
 * Stand-in for the sign-in service. The real service is not part of this project, so this object
 * accepts any 11-digit mainland mobile number, makes up a local token for it and stores the
 * account in UserPrefs. Nothing is sent over the network.
 */
package com.example.androidemptyproject.ui.login

import com.example.androidemptyproject.util.UserPrefs

object LoginStandIn {
    private val PHONE = Regex("^1\\d{10}$")

    /** Returns false, and stores nothing, when the phone is not an 11-digit number starting with 1. */
    fun signIn(phone: String): Boolean {
        if (!PHONE.matches(phone)) return false
        UserPrefs.saveLogin(phone, "standin-" + System.currentTimeMillis())
        return true
    }
}
