// Stand-in for the live lecture module's web sign-in of Zoom and Microsoft Teams (com.mitetec.livelecture):
// the vendor's page is not rebuilt. Signing in posts to webview_url, and the token it answers is returned.
package com.mitetec.livelecture.view

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.google.gson.JsonParser
import java.net.HttpURLConnection
import java.net.URL

class VendorLoginActivity : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val url = intent.getStringExtra("webview_url").orEmpty()
        showStandIn(url, "Sign in") {
            Thread {
                val token = runCatching {
                    val connection = URL(url).openConnection() as HttpURLConnection
                    connection.requestMethod = "POST"
                    JsonParser.parseString(connection.inputStream.reader().readText()).asJsonObject["accessToken"].asString
                }.getOrNull()
                runOnUiThread {
                    if (token != null) setResult(RESULT_OK, Intent().putExtra("accessToken", token))
                    finish()
                }
            }.start()
        }
    }
}
