/*
 * Fragments' parent host; it adds nothing to BaseActivity.
 */
package com.welrolin.jncworld.ui.main

import com.welrolin.jncworld.ui.base.BaseActivity

class MainActivity : BaseActivity()
