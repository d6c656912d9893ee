/*
 * Checks FollowerViewModel against the local API server, logged in as user 1 before each test.
 * Each test calls the view model and then awaits its recorded UI states in order. Await removes
 * every state up to its match, so a later await sees only newer states. The server keeps its
 * follow table across the tests of one run, so the test that follows a profile unfollows it again.
 */
package com.welrolin.jncworld

import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore
import com.welrolin.jncworld.app.JNCWorldApp
import com.welrolin.jncworld.data.enum_.EFollowType
import com.welrolin.jncworld.data.model.Follower
import com.welrolin.jncworld.ui.profiletab.followers.FollowerViewModel
import com.welrolin.jncworld.ui.profiletab.followers.FollowerViewModel.FollowersUiState
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Logged in as user 1 of the stand-in: users 2..24 follow 1, and 1 follows 2..12. */
@RunWith(RobolectricTestRunner::class)
class FollowerViewModelTest {
    private lateinit var viewModel: FollowerViewModel
    private lateinit var states: MutableList<FollowersUiState>

    @Before
    fun setUp() {
        startApi()
        runBlocking { JNCWorldApp.app.authRepository.login("user1@jnc.test", "Secret123") }
        viewModel = ViewModelProvider(ViewModelStore(), JNCWorldApp.app.viewModelFactory)[FollowerViewModel::class.java]
        states = record(viewModel.uiState)
    }

    /**
     * Stops on an Error as well, so a failed load fails at once on the cast instead of waiting out
     * await's 1000 rounds.
     */
    private fun loaded() = states.await { it is FollowersUiState.FollowersLoaded || it is FollowersUiState.Error }
        as FollowersUiState.FollowersLoaded

    /** Pages on from a refreshed first page to the list's end. */
    private fun pageToEnd(first: FollowersUiState.FollowersLoaded, total: Int): List<Follower> {
        // Pages must arrive as one refreshed first page followed by appended pages. With ten per
        // page, 23 followers take the first page and two onPaginate calls: 10 + 10 + 3.
        assertTrue(first.refresh)
        val items = ArrayList(first.items)
        while (items.size < total) {
            viewModel.onPaginate(false)
            items += loaded().also { assertFalse(it.refresh) }.items
        }
        return items
    }

    @Test
    fun loadsListsWithCounts() {
        viewModel.fetchAllData(2, EFollowType.followers)
        val others = loaded()
        // Only user 1 follows profile 2, so its follower list is user 1 alone, marked as the
        // caller.
        assertEquals(listOf(1), others.items.map { it.id })
        assertTrue(others.items[0].isMe && others.isClient)
        viewModel.fetchAllData(1, EFollowType.following)
        val mine = loaded()
        // User 1 follows 2..12, which is eleven profiles, and the first page holds 2..11. The
        // counts are the 23 followers 2..24 and those 11.
        assertEquals((2..11).toList(), mine.items.map { it.id })
        assertEquals(listOf(23, 11), listOf(mine.followersCount, mine.followingCount))
        assertFalse(mine.isClient)
        // Profile 999 does not exist, so the server answers 404 and the view model emits Error.
        viewModel.fetchAllData(999, EFollowType.followers)
        states.await { it is FollowersUiState.Error }
    }

    @Test
    fun pagesToTheEndAfterSetType() {
        viewModel.fetchAllData(1, EFollowType.following)
        loaded()
        viewModel.setType(EFollowType.followers)
        assertEquals((2..24).toList(), pageToEnd(loaded(), 23).map { it.id })
        // Paging past the last of the 23 must emit no state, and pageToEnd has already consumed
        // every earlier state.
        viewModel.onPaginate(false)
        Thread.sleep(200)
        assertTrue(states.isEmpty())
    }

    @Test
    fun followsAndUnfollows() {
        viewModel.fetchAllData(1, EFollowType.followers)
        val following = loaded().followingCount
        // User 1 does not follow 13 yet, and 13 is one of user 1's followers, so it turns up in
        // the paged list below.
        viewModel.follow(13)
        val afterFollow = loaded()
        assertEquals(following + 1, afterFollow.followingCount)
        assertTrue(afterFollow.updateProfile)
        assertTrue(pageToEnd(afterFollow, 23).first { it.id == 13 }.isFollowed)
        viewModel.unfollow(13)
        val afterUnfollow = loaded()
        assertEquals(following, afterUnfollow.followingCount)
        assertFalse(pageToEnd(afterUnfollow, 23).first { it.id == 13 }.isFollowed)
        viewModel.follow(999)
        states.await { it is FollowersUiState.Error }
    }

    @Test
    fun logsOut() {
        assertTrue(viewModel.isUserLoggedIn())
        // The 7 passed in comes back inside the Logout state.
        viewModel.logout(7)
        states.await { it == FollowersUiState.Logout(7) }
        assertFalse(viewModel.isUserLoggedIn())
        assertFalse(JNCWorldApp.app.preferences.preference.contains("user"))
    }
}
