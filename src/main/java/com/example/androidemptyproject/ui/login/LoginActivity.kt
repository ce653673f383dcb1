/*
 * Phone sign-in screen opened from the mine tab. The user types a phone number and accepts the
 * privacy terms; LoginStandIn then stores the account. On success the screen finishes with
 * RESULT_OK and extra_login_success = true, which MineFragment's loginLauncher reads back.
 */
package com.example.androidemptyproject.ui.login

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.example.androidemptyproject.R

class LoginActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login)
        val etPhone = findViewById<EditText>(R.id.et_phone)
        val cbAgree = findViewById<CheckBox>(R.id.cb_agree)
        val tvError = findViewById<TextView>(R.id.tv_error)

        // Back leaves without a result, so the mine tab keeps its current state.
        findViewById<View>(R.id.iv_back).setOnClickListener { finish() }
        findViewById<View>(R.id.btn_login).setOnClickListener {
            val phone = etPhone.text.toString().trim()
            when {
                !cbAgree.isChecked -> showError(tvError, getString(R.string.login_privacy_required))
                !LoginStandIn.signIn(phone) -> showError(tvError, getString(R.string.login_phone_hint))
                else -> {
                    Toast.makeText(this, R.string.login_success_toast, Toast.LENGTH_SHORT).show()
                    setResult(Activity.RESULT_OK, Intent().putExtra(EXTRA_LOGIN_SUCCESS, true))
                    finish()
                }
            }
        }
    }

    private fun showError(tvError: TextView, message: String) {
        tvError.visibility = View.VISIBLE
        tvError.text = message
    }

    companion object {
        const val EXTRA_LOGIN_SUCCESS = "extra_login_success"
    }
}
