/*
 * Activities inherit showError, which toasts the message, or toString when it is null.
 */
package com.welrolin.jncworld.ui.base

import android.widget.Toast
import androidx.fragment.app.FragmentActivity

abstract class BaseActivity : FragmentActivity() {

    fun showError(thr: Throwable) {
        Toast.makeText(this, thr.message ?: thr.toString(), Toast.LENGTH_LONG).show()
    }
}
