// Stand-in for Google Play services' sign-in classes (com.google.android.gms.auth.api.signin), which are
// not served: Google sign-in is not rebuilt. The account picker lists the device's Google accounts and
// returns the one the teacher taps, with an id token and a server auth code for it.
package com.google.android.gms.auth.api.signin

import android.accounts.AccountManager
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.Button
import android.widget.LinearLayout
import com.google.android.gms.common.api.Scope

class GoogleSignInOptions(val serverClientId: String?, val scopes: List<Scope>) {
    class Builder(options: GoogleSignInOptions) {
        private var serverClientId = options.serverClientId
        private val scopes = options.scopes.toMutableList()

        /**
         * A second, different client id replaces the first here; Play services throws instead.
         */
        fun requestIdToken(clientId: String) = apply { serverClientId = clientId }
        fun requestServerAuthCode(clientId: String) = apply { serverClientId = clientId }
        fun requestScopes(scope: Scope) = apply { scopes.add(scope) }
        fun build() = GoogleSignInOptions(serverClientId, scopes)
    }

    companion object {
        val DEFAULT_SIGN_IN = GoogleSignInOptions(null, emptyList())
    }
}

class GoogleSignInAccount(val email: String, val idToken: String?, val serverAuthCode: String?)

class GoogleSignInResult(val signInAccount: GoogleSignInAccount?)

class AccountPickerActivity : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val clientId = intent.getStringExtra("serverClientId")
        setContentView(LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            AccountManager.get(context).getAccountsByType("com.google").forEach { account ->
                addView(Button(context).apply {
                    text = account.name
                    setOnClickListener {
                        setResult(RESULT_OK, Intent().putExtra("email", account.name)
                            .putExtra("idToken", "id-token:${account.name}:$clientId")
                            .putExtra("serverAuthCode", "auth-code:${account.name}"))
                        finish()
                    }
                })
            }
        })
    }
}
