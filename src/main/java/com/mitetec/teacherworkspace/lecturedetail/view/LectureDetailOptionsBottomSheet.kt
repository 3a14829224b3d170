/*
 * Builds the options list in code: a bold header, then one radio button per option, all inside a
 * scroll view. Each option gets its label from its type: courses, chapters and sessions have their
 * own labels, and anything else uses toString(). Tapping a row passes the option and its position
 * to the caller, and the caller closes the sheet. onDismiss tells the caller whenever the sheet
 * closes, whether the caller closed it or the user did.
 */
package com.mitetec.teacherworkspace.lecturedetail.view

import android.content.DialogInterface
import android.graphics.Typeface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.ScrollView
import android.widget.TextView
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.next.common.model.Chapter
import com.next.common.model.Course
import com.next.common.model.SessionDTO

/** A header and one row per option; the selected option is checked, and a tap hands the option back. */
class LectureDetailOptionsBottomSheet(
    private val list: List<Any?>,
    private val selectedItem: Any?,
    private val onItemSelected: (item: Any?, position: Int) -> Unit,
    private val onDismiss: () -> Unit,
    private val header: String
) : BottomSheetDialogFragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val options = LinearLayout(requireContext()).apply {
            orientation = LinearLayout.VERTICAL
            // These values are pixels, because setPadding takes pixels.
            setPadding(48, 32, 48, 32)
            addView(TextView(context).apply {
                text = header
                setTypeface(typeface, Typeface.BOLD)
            })
            list.forEachIndexed { position, item ->
                addView(RadioButton(context).apply {
                    text = when (item) {
                        is Course -> "${item.classDisplayName} - ${item.name}"
                        is Chapter -> item.name
                        is SessionDTO -> item.dropDownDisplayName
                        else -> item.toString()
                    }
                    // The row is checked using equals, so the marked row depends on how the
                    // option's type defines equality. A null option matches a null selection.
                    isChecked = item == selectedItem
                    // The tap does not close the sheet itself; that is left to the callback.
                    setOnClickListener { onItemSelected(item, position) }
                })
            }
        }
        return ScrollView(requireContext()).apply { addView(options) }
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // Runs after the platform's own dismiss handling.
        onDismiss()
    }
}
