/*
 * Bottom sheet that edits the profile nickname and bio kept in JournalPrefs. It opens filled with
 * the stored values; Save writes both trimmed values, closes the sheet and calls onSaved, while
 * Cancel only closes it.
 */
package com.example.androidemptyproject.ui.mine

import android.view.View
import android.widget.EditText
import androidx.fragment.app.Fragment
import com.example.androidemptyproject.R
import com.example.androidemptyproject.util.JournalPrefs
import com.google.android.material.bottomsheet.BottomSheetDialog

object EditProfileBottomSheet {

    fun show(fragment: Fragment, onSaved: () -> Unit) {
        val dialog = BottomSheetDialog(fragment.requireContext())
        val view = fragment.layoutInflater.inflate(R.layout.dialog_edit_profile, null)
        val inputNickname = view.findViewById<EditText>(R.id.input_nickname)
        val inputBio = view.findViewById<EditText>(R.id.input_bio)
        inputNickname.setText(JournalPrefs.getNickname())
        inputBio.setText(JournalPrefs.getBio())

        view.findViewById<View>(R.id.btn_cancel).setOnClickListener { dialog.dismiss() }
        view.findViewById<View>(R.id.btn_save).setOnClickListener {
            JournalPrefs.setNickname(inputNickname.text.toString().trim())
            JournalPrefs.setBio(inputBio.text.toString().trim())
            dialog.dismiss()
            onSaved()
        }
        dialog.setContentView(view)
        dialog.show()
    }
}
