/*
 * Fragments reach their host cast to MainActivity or BaseActivity; any other host throws
 * ClassCastException.
 */
package com.welrolin.jncworld.ui.base

import androidx.fragment.app.Fragment
import com.welrolin.jncworld.ui.main.MainActivity

abstract class BaseFragment : Fragment() {

    val parent: MainActivity
        get() = requireActivity() as MainActivity

    val sellParent: BaseActivity
        get() = requireActivity() as BaseActivity
}
