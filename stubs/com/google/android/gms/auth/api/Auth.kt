// Stand-in for Google Play services' sign-in entry point (com.google.android.gms.auth.api), which is not
// served: Google sign-in is not rebuilt. Its sign-in intent opens the stand-in account picker.
package com.google.android.gms.auth.api

import android.content.Intent
import com.google.android.gms.auth.api.signin.AccountPickerActivity
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.auth.api.signin.GoogleSignInResult
import com.google.android.gms.common.api.Api
import com.google.android.gms.common.api.CommonStatusCodes
import com.google.android.gms.common.api.GoogleApiClient
import com.google.android.gms.common.api.PendingResult
import com.google.android.gms.common.api.Status

object Auth {
    val GOOGLE_SIGN_IN_API = Api<GoogleSignInOptions>("Auth.GOOGLE_SIGN_IN_API")
    val GoogleSignInApi = SignInApi()

    class SignInApi {
        /** The stand-in keeps no signed-in account, so signing out always succeeds. */
        fun signOut(client: GoogleApiClient?) = PendingResult(Status(CommonStatusCodes.SUCCESS))

        fun getSignInIntent(client: GoogleApiClient?) = Intent(client!!.context, AccountPickerActivity::class.java)
            .putExtra("serverClientId", client.signInOptions?.serverClientId)

        // A cancelled pick gives just a null account; Google's result also carries a status.
        fun getSignInResultFromIntent(data: Intent?) = GoogleSignInResult(data?.getStringExtra("email")?.let {
            GoogleSignInAccount(it, data.getStringExtra("idToken"), data.getStringExtra("serverAuthCode"))
        })
    }
}
