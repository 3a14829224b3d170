package com.mitetec.teacherworkspace.lecturedetail

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import com.google.android.material.textfield.TextInputLayout
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * Not a test: the README's run command. Opens the screen against the backend replacement, in start mode
 * or with -Dschedule=true in schedule mode, and prints each visible view with its text.
 */
@RunWith(RobolectricTestRunner::class)
class ShowScreen : ScreenTest() {
    @Test
    fun show() {
        // Schedule mode runs only with -Dschedule=true; anything else opens start mode.
        val activity = if (System.getProperty("schedule") == "true") open("schedule_new_lecture" to true) else open()
        println(describe(activity.window.decorView, "").joinToString("\n", "\n== The lecture detail screen ==\n"))
    }

    private fun describe(view: View, indent: String): List<String> {
        // A hidden view hides its whole subtree.
        if (view.visibility != View.VISIBLE) return emptyList()
        // Views without an id print no name.
        val name = if (view.id > 0) view.resources.getResourceEntryName(view.id) else ""
        val text = when (view) {
            is Toolbar -> view.title
            is TextInputLayout -> "${view.hint}: ${view.editText?.text}"
            is TextView -> view.text
            else -> null
        }
        val line = listOfNotNull("$indent${view.javaClass.simpleName} $name".trimEnd(), text?.let { "\"$it\"" }).joinToString(" ")
        // A TextInputLayout's children are skipped because its hint and text are already printed.
        val children = if (view is ViewGroup && view !is TextInputLayout) (0 until view.childCount).flatMap { describe(view.getChildAt(it), "$indent  ") } else emptyList()
        // Views with neither id nor text are left out, but their children are still listed.
        return if (text == null && name.isEmpty()) children else listOf(line) + children
    }
}
