/*
 * The application named in the manifest. onCreate gives the preference stores their Context and
 * initialises the network layer once, as NetworkManager's usage note asks, with ApiConfig's base
 * URL.
 */
package com.example.androidemptyproject

import android.app.Application
import com.example.androidemptyproject.net.http.NetworkManager
import com.example.androidemptyproject.util.JournalPrefs
import com.example.androidemptyproject.util.UserPrefs

class TackleBookApp : Application() {
    override fun onCreate() {
        super.onCreate()
        JournalPrefs.init(this)
        UserPrefs.init(this)
        NetworkManager.init(this)
    }
}
