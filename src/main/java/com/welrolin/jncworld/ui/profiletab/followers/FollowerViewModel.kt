/*
 * Loads a client's followers and following lists page by page, along with the logged-in user, and
 * publishes each outcome as a FollowersUiState on one StateFlow. fetchAllData stores the client id
 * and list type, then fetches the user and page 0 of both lists at once, so both counts are known.
 * onPaginate loads the next page of the current type, while setType, follow and unfollow reset the
 * paging fields and call it to reload page 0. Every method shares the private paging and count
 * fields, so fetchAllData has to run before the others to set clientId.
 */
package com.welrolin.jncworld.ui.profiletab.followers

import com.welrolin.jncworld.data.enum_.EFollowType
import com.welrolin.jncworld.data.model.Follower
import com.welrolin.jncworld.data.model.User
import com.welrolin.jncworld.data.response.FollowerResponse
import com.welrolin.jncworld.repository.FollowerRepository
import com.welrolin.jncworld.repository.UserRepository
import com.welrolin.jncworld.ui.base.BaseViewModel
import com.welrolin.jncworld.utils.launchIO
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.async
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

class FollowerViewModel(
    private val followerRepository: FollowerRepository,
    private val userRepository: UserRepository
) : BaseViewModel() {
    companion object {
        private val TAG: String = FollowerViewModel::class.java.simpleName
    }

    /**
     * Starts as Initializing. Each operation except logout emits Progress first, then a loaded,
     * error or logout state.
     */
    private val _uiState: MutableStateFlow<FollowersUiState> =
        MutableStateFlow(FollowersUiState.Initializing)
    val uiState: StateFlow<FollowersUiState> = _uiState.asStateFlow()

    /**
     * Set only when userRepository.user() succeeds in fetchAllData. While it is null, comparisons
     * against user?.id never match, so isClient comes out true and follow and unfollow leave
     * followingCount unchanged.
     */
    private var user: User? = null
    /**
     * Stays -1 until fetchAllData runs; every repository call in this class uses it.
     */
    private var clientId: Int = -1
    private var followersCount: Int = 0
    private var followingCount: Int = 0
    /**
     * pageIndex is the last page requested. numberOfPages is the total page count reported for the
     * list type being shown.
     */
    private var pageIndex: Int = 0
    private var numberOfPages: Int = 1
    private var type: EFollowType = EFollowType.followers

    fun fetchAllData(clientId: Int, type: EFollowType) {
        this.clientId = clientId
        this.type = type
        pageIndex = 0
        numberOfPages = 1
        launchIO {
            _uiState.emit(FollowersUiState.Progress)
            // The three requests run at the same time inside the launchIO coroutine. Each success
            // callback writes the shared fields directly.
            val deferredUser = async {
                runCatching { userRepository.user() }
                    .onSuccess {
                        user = it
                    }
            }
            val deferredFollowers: Deferred<Result<FollowerResponse>> = async {
                runCatching { followerRepository.followers(clientId, pageIndex, 10) }
                    .onSuccess {
                        followersCount = it.totalElements
                        // Only the list matching the current type sets numberOfPages, so paging
                        // follows the shown list while both counts refresh.
                        if (type == EFollowType.followers) numberOfPages = it.totalPages
                    }
            }
            val deferredFollowing: Deferred<Result<FollowerResponse>> = async {
                runCatching { followerRepository.following(clientId, pageIndex, 10) }
                    .onSuccess {
                        followingCount = it.totalElements
                        if (type == EFollowType.following) numberOfPages = it.totalPages
                    }
            }
            // The user is awaited first so that user is set before the isMe marking and the
            // isClient comparison below.
            deferredUser.await()
            val resultFollowers: Result<FollowerResponse> = deferredFollowers.await()
            val resultFollowing: Result<FollowerResponse> = deferredFollowing.await()

            when (type) {
                EFollowType.followers -> {
                    resultFollowers.onSuccess {
                        // Mark the logged-in user in the list
                        val me: Follower? = it.content.find {
                            it.id == user?.id
                        }
                        // Only the followers branch marks the logged-in user; the following branch
                        // emits the list unchanged.
                        me?.isMe = true
                        // refresh is true because this is page 0, and updateProfile is false for
                        // the initial load.
                        _uiState.emit(
                            FollowersUiState.FollowersLoaded(
                                it.content,
                                true,
                                followersCount,
                                followingCount,
                                clientId != user?.id,
                                false
                            )
                        )
                    }
                    resultFollowers.onFailure {
                        _uiState.emit(FollowersUiState.Error(it))
                    }
                }

                EFollowType.following -> {
                    resultFollowing.onSuccess {
                        _uiState.emit(
                            FollowersUiState.FollowersLoaded(
                                it.content,
                                true,
                                followersCount,
                                followingCount,
                                clientId != user?.id,
                                false
                            )
                        )
                    }
                    resultFollowing.onFailure {
                        _uiState.emit(FollowersUiState.Error(it))
                    }
                }
            }
        }
    }

    fun setType(type: EFollowType) {
        this.type = type
        // With pageIndex at -1 and numberOfPages at 1, the check in onPaginate passes because 1 >
        // 0, and the next page becomes 0.
        pageIndex = -1
        numberOfPages = 1
        onPaginate(false)
    }

    fun onPaginate(updateProfile: Boolean) {
        // numberOfPages comes from the answers of the list being paged. A reset to 1 lets page 0
        // load, and its answer sets the real count; pages run 0 to numberOfPages - 1.
        if (numberOfPages > pageIndex + 1) {
            // The page is captured before the launch, so the coroutine requests this value even if
            // pageIndex changes later. For example, with pageIndex 0 and numberOfPages 3, page 1
            // loads. At pageIndex 2, the check 3 > 3 fails and no request is made.
            val page = ++pageIndex
            launchIO {
                _uiState.emit(FollowersUiState.Progress)
                when (type) {
                    EFollowType.followers -> {
                        runCatching { followerRepository.followers(clientId, page, 10) }
                            .onSuccess {
                                // Only the count of the paged list is refreshed here; the other
                                // count keeps its last value.
                                if (followersCount != it.totalElements) followersCount =
                                    it.totalElements
                                numberOfPages = it.totalPages
                                _uiState.emit(
                                    FollowersUiState.FollowersLoaded(
                                        it.content,
                                        page == 0,
                                        followersCount,
                                        followingCount,
                                        clientId != user?.id,
                                        updateProfile
                                    )
                                )
                            }.onFailure {
                                _uiState.emit(FollowersUiState.Error(it))
                            }
                    }

                    EFollowType.following -> {
                        runCatching { followerRepository.following(clientId, page, 10) }
                            .onSuccess {
                                if (followingCount != it.totalElements) followingCount =
                                    it.totalElements
                                numberOfPages = it.totalPages
                                _uiState.emit(
                                    FollowersUiState.FollowersLoaded(
                                        it.content,
                                        page == 0,
                                        followersCount,
                                        followingCount,
                                        clientId != user?.id,
                                        updateProfile
                                    )
                                )
                            }.onFailure {
                                _uiState.emit(FollowersUiState.Error(it))
                            }
                    }
                }
            }
        }
    }

    fun follow(clientId: Int) {
        launchIO {
            _uiState.emit(FollowersUiState.Progress)
            runCatching { followerRepository.follow(clientId) }
                .onSuccess {
                    // The count is adjusted locally on the logged-in user's own profile, then page 0
                    // of the current type is reloaded with updateProfile set.
                    if (this@FollowerViewModel.clientId == user?.id) followingCount++
                    pageIndex = -1
                    numberOfPages = 1
                    // This call starts its own coroutine from inside this one, so the reload's
                    // Progress and result follow the Progress emitted above.
                    onPaginate(true)
                }.onFailure {
                    _uiState.emit(FollowersUiState.Error(it))
                }
        }
    }

    fun unfollow(clientId: Int) {
        launchIO {
            _uiState.emit(FollowersUiState.Progress)
            runCatching { followerRepository.unfollow(clientId) }
                .onSuccess {
                    // This mirrors follow, with the count lowered only on the logged-in user's own
                    // profile.
                    if (this@FollowerViewModel.clientId == user?.id) followingCount--
                    pageIndex = -1
                    numberOfPages = 1
                    onPaginate(true)
                }.onFailure {
                    _uiState.emit(FollowersUiState.Error(it))
                }
        }
    }

    fun isUserLoggedIn(): Boolean {
        // Delegates to the repository without changing any state here.
        return userRepository.isUserLoggedIn()
    }

    fun logout(action: Int) {
        // Unlike the other operations, no Progress is emitted before clearing.
        launchIO {
            runCatching {
                userRepository.clear()
            }.onSuccess {
                _uiState.emit(FollowersUiState.Logout(action))
            }.onFailure {
                // A failed clear is tried a second time before Logout is emitted. If that second
                // attempt also throws, no Logout state is emitted.
                userRepository.clear()
                _uiState.emit(FollowersUiState.Logout(action))
            }
        }
    }

    /**
     * These are the states the screen observes. Error carries the thrown cause, and Logout passes
     * the caller's action through unchanged.
     */
    sealed class FollowersUiState {
        object Initializing : FollowersUiState()
        object Progress : FollowersUiState()
        data class Error(val thr: Throwable) : FollowersUiState()
        data class Logout(val action: Int) : FollowersUiState()
        /**
         * isClient is true when the shown profile is not the logged-in user's, or when the user is
         * unknown. updateProfile is true only for reloads that follow a follow or unfollow.
         */
        data class FollowersLoaded(
            val items: ArrayList<Follower>,
            val refresh: Boolean,
            val followersCount: Int,
            val followingCount: Int,
            val isClient: Boolean,
            val updateProfile: Boolean
        ) : FollowersUiState()
    }
}
