// Stand-in for the maker's common module (com.next.common): its toast helper.
package com.next.common.utils

import android.content.Context
import android.widget.Toast

object ToastUtils {
    fun showToast(context: Context?, message: String) {
        context?.let { Toast.makeText(it, message, Toast.LENGTH_SHORT).show() }
    }
}
