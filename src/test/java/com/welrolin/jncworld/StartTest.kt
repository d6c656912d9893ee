/*
 * Builds MainActivity through its whole Robolectric lifecycle with the local API server running.
 * It then checks that the activity's application is the app singleton and that the app's factory
 * builds the login, follower and HTML content view models for it.
 */
package com.welrolin.jncworld

import androidx.lifecycle.ViewModelProvider
import com.welrolin.jncworld.app.JNCWorldApp
import com.welrolin.jncworld.ui.htmlcontent.HtmlContentViewModel
import com.welrolin.jncworld.ui.login.LoginViewModel
import com.welrolin.jncworld.ui.main.MainActivity
import com.welrolin.jncworld.ui.profiletab.followers.FollowerViewModel
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class StartTest {

    /** Opens the app as its host does; with the stand-in up, it runs against it. */
    @Test
    fun opensMainActivityWithTheAppsViewModels() {
        startApi()
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        assertSame(JNCWorldApp.app, activity.application)
        val provider = ViewModelProvider(activity, JNCWorldApp.app.viewModelFactory)
        // Non-empty scopes show that the Google sign-in options were set up.
        assertTrue(provider[LoginViewModel::class.java].gso.scopes.isNotEmpty())
        provider[FollowerViewModel::class.java]
        provider[HtmlContentViewModel::class.java]
    }
}
