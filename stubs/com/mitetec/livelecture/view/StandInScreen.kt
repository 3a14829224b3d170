// Stand-in for the maker's live lecture module (com.mitetec.livelecture), which cannot be had: the plain
// screen its stand-in activities show, a text and one button.
package com.mitetec.livelecture.view

import android.app.Activity
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView

fun Activity.showStandIn(text: String, action: String, onAction: () -> Unit) {
    setContentView(LinearLayout(this).apply {
        orientation = LinearLayout.VERTICAL
        addView(TextView(context).apply { this.text = text })
        addView(Button(context).apply { this.text = action; setOnClickListener { onAction() } })
    })
}
