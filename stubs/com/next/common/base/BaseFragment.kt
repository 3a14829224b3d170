// Stand-in for the maker's common module (com.next.common), which cannot be had: the base fragment
// of its screens, with the members this screen calls.
package com.next.common.base

import android.view.View
import androidx.fragment.app.Fragment
import com.google.gson.JsonParser
import retrofit2.HttpException

open class BaseFragment : Fragment() {
    /** The loader covers the form while it shows, so taps do not reach the views beneath it. */
    fun createLoader(loader: View) {
        loader.isClickable = true
    }

    /** The backend's own error message where its answer carries one, else the exception's. */
    fun extractErrorMessage(exception: Exception): String {
        val body = (exception as? HttpException)?.response()?.errorBody()?.string()
        val message = body?.let { runCatching { JsonParser.parseString(it).asJsonObject["message"].asString }.getOrNull() }
        return message ?: exception.message ?: exception.toString()
    }
}
