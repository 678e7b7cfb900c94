/*
 * Holds the state of one theme screen: which theme is open, where the user stopped in it, the
 * theme's items and the item being shown. getPosition must run first, because it stores the group,
 * course, theme and user ids that the other loaders read, and it reads the saved position and
 * completion flag from Room. getThemes then fills themesLiveData from Firestore, loadTheory picks
 * the current item and fetches its theory, and showQuestion builds the question fragment for that
 * item. Progress writes go through incrementIfValidProgress, which compares against the stored row
 * before incrementProgress writes to Firestore and then to Room.
 */
package wta.com.picatrebax.view_model

import androidx.fragment.app.Fragment
import androidx.lifecycle.MutableLiveData

import io.reactivex.functions.Consumer

import wta.com.picatrebax.firesrore.FirestoreRepository
import wta.com.picatrebax.firesrore.loading_listeners.ItemLoadingListener
import wta.com.picatrebax.firesrore.models.blocks.BlockItem
import wta.com.picatrebax.firesrore.models.theme_items.ThemeItemQ
import wta.com.picatrebax.firesrore.models.theme_items.ThemeItemQ0
import wta.com.picatrebax.firesrore.models.theme_items.ThemeItemQ1
import wta.com.picatrebax.firesrore.models.theme_items.ThemeItemQ2
import wta.com.picatrebax.firesrore.models.theme_items.ThemeItemQ3
import wta.com.picatrebax.firesrore.models.theme_items.ThemeItemQ4
import wta.com.picatrebax.firesrore.models.theme_items.ThemeItemQ5
import wta.com.picatrebax.firesrore.models.theme_items.ThemeItemQ6
import wta.com.picatrebax.firesrore.models.theme_items.ThemeItemQ7
import wta.com.picatrebax.firesrore.models.theme_items.ThemeItemQ8
import wta.com.picatrebax.firesrore.models.theme_items.ThemeItemQ9
import wta.com.picatrebax.firesrore.models.zoom.ZoomItem
import wta.com.picatrebax.fragment.Question0Fragment
import wta.com.picatrebax.fragment.Question1Fragment
import wta.com.picatrebax.fragment.Question2Fragment
import wta.com.picatrebax.fragment.Question3Fragment
import wta.com.picatrebax.fragment.Question4Fragment
import wta.com.picatrebax.fragment.Question5Fragment
import wta.com.picatrebax.fragment.Question6Fragment
import wta.com.picatrebax.fragment.Question7Fragment
import wta.com.picatrebax.fragment.Question8Fragment
import wta.com.picatrebax.fragment.Question9Fragment
import wta.com.picatrebax.listener.AnswerListener
import wta.com.picatrebax.listener.BuyHintListener
import wta.com.picatrebax.listener.TheoryLoadingListener
import wta.com.picatrebax.repository.SharedPreferencesRepo
import wta.com.picatrebax.room.CoursesDatabase
import wta.com.picatrebax.room.ThemeProgress
import wta.com.picatrebax.schedulers.DefaultSchedulersProvider
import wta.com.picatrebax.tools.BuyTool

class ThemeViewModel : LoadableViewModel() {
    /**
     * Both are injected through setup, and every Room read and write and the hint purchase use
     * them, so setup must run before getPosition, buyHint or incrementIfValidProgress.
     */
    lateinit var coursesDatabase: CoursesDatabase
    lateinit var sharedPreferencesRepo: SharedPreferencesRepo

    lateinit var name: String
    var themeCost = 0
    var themeExp = 0

    lateinit var groupId: String
    lateinit var courseId: String
    lateinit var courseName: String
    lateinit var themeId: String

    private val firestoreRepository = FirestoreRepository()
    lateinit var userId: String

    /**
     * Only getThemes fills this, and incrementProgress reads its size to cap progress, so it must
     * hold a list before any progress is written.
     */
    val themesLiveData = MutableLiveData<List<ThemeItemQ>>()

    /**
     * loadTheory sets this and showQuestion reads it, so a theme item must be loaded before its
     * question fragment is built.
     */
    var currentTheme: ThemeItemQ? = null

    /**
     * getPosition sets both from the stored ThemeProgress, and showQuestion ORs isCompleted into
     * the completed flag of each question.
     */
    var currentPosition = 0
    var isCompleted = false
    var lastHint = false

    var finishedThemesCount = 0

    fun setup(
        coursesDatabase: CoursesDatabase,
        sharedPreferencesRepo: SharedPreferencesRepo
    ) {
        this.coursesDatabase = coursesDatabase
        this.sharedPreferencesRepo = sharedPreferencesRepo
    }


    /**
     * While a purchase is pending, later buyHint calls return at once and their listeners are
     * never called.
     */
    private var isBuyingHint = false

    fun buyHint(listener: BuyHintListener) {
        if (isBuyingHint)
            return
        isBuyingHint = true
        // Wraps the caller's listener so that both outcomes clear the guard before the result is
        // passed on.
        val hintListener = object : BuyHintListener {
            override fun onHintBought() {
                isBuyingHint = false
                listener.onHintBought()
            }

            override fun notEnoughCoins() {
                isBuyingHint = false
                listener.notEnoughCoins()
            }
        }
        // The result comes back only through hintListener, not as a return value.
        BuyTool(hintListener, sharedPreferencesRepo).buy(10)
    }

    fun getPosition(
        userId: String,
        groupId: String,
        courseId: String,
        themeId: String,
        loadingListener: ItemLoadingListener<Boolean>
    ) {
        this.userId = userId
        this.groupId = groupId
        this.courseId = courseId
        this.themeId = themeId
        // The ids are stored before the read, because getThemes, loadTheory and incrementProgress
        // read them later.
        backgroundSingle(coursesDatabase.themeProgressDao()
            .getThemeProgress(groupId, courseId, themeId),
            Consumer { themeProgress ->
                isCompleted = themeProgress.isCompleted
                currentPosition = themeProgress.progress
                loadingListener.onItemLoaded(true)
            },
            Consumer { err ->
                currentPosition = 0
                loadingListener.onItemLoaded(true)
            },
            DefaultSchedulersProvider())
    }

    /**
     * Requires groupId, courseId and themeId, so it must run after getPosition. On error
     * errorMessage is posted in place of the items.
     */
    fun getThemes() {
        firestoreRepository.getThemeItems(groupId, courseId, themeId, object :
            ItemLoadingListener<List<ThemeItemQ>> {
            override fun onItemLoaded(item: List<ThemeItemQ>) {
                // postValue can be called from any thread, and observers receive the list on the
                // main thread.
                themesLiveData.postValue(item)
            }

            override fun onLoadingError() {
                errorMessage.postValue("The theme items could not be loaded")
            }
        })
    }

    fun loadTheory(theme: ThemeItemQ, listener: TheoryLoadingListener) {
        currentTheme = theme
        // Type 0 loads a list of theory blocks and type 1 loads a zoom item. For any other type no
        // request is made and the listener is never called, but currentTheme has already been
        // replaced.
        when (theme.type) {
            0 -> {
                firestoreRepository.getBlocks(
                    groupId, courseId, themeId,
                    theme.id,
                    object : ItemLoadingListener<List<BlockItem>> {
                        override fun onItemLoaded(items: List<BlockItem>) {
                            listener.onBlocksLoaded(items)
                        }

                        override fun onLoadingError() {
                            listener.loadingError()
                        }
                    }
                )
            }
            1 -> {
                firestoreRepository.getZoom(
                    groupId, courseId, themeId,
                    theme.id, object :
                        ItemLoadingListener<ZoomItem> {
                        override fun onItemLoaded(item: ZoomItem) {
                            // The zoom item's id is overwritten with the theme item's id before
                            // the item reaches the listener.
                            item.id = theme.id
                            listener.onZoomLoaded(item)
                        }

                        override fun onLoadingError() {
                            listener.loadingError()
                        }
                    })
            }
        }
    }

    /**
     * Writes progress only when it moves forward. For example, with a stored progress of 5, a
     * currentProgress of 5 gives onItemLoaded(false) and no write, while a currentProgress of 6
     * goes on to incrementProgress. With a null listener nothing is written, even when progress
     * would advance.
     */
    fun incrementIfValidProgress(
        currentProgress: Int,
        itemLoadingListener: ItemLoadingListener<Boolean>?
    ) {
        val dao = coursesDatabase.themeProgressDao()
        backgroundSingle(dao.getThemeProgress(groupId, courseId, themeId),
            Consumer<ThemeProgress> { progress ->
                if (progress != null) {
                    if (progress.progress >= currentProgress) {
                        itemLoadingListener?.onItemLoaded(false)
                        return@Consumer
                    }
                }
                if (itemLoadingListener != null) {
                    incrementProgress(currentProgress, itemLoadingListener)
                }
            },
            Consumer<Throwable> {
                if (itemLoadingListener != null) {
                    incrementProgress(currentProgress, itemLoadingListener)
                }
            },
            DefaultSchedulersProvider())
    }

    private fun incrementProgress(
        requestedProgress: Int,
        listener: ItemLoadingListener<Boolean>
    ) {

        // progress is capped at two steps per theme item
        var progress = requestedProgress
        // For example, with 4 theme items the limit is 8: a request for 9 is stored as 8, and a
        // request for 5 stays 5. The same product is stored as the row's total.
        if (themesLiveData.value!!.size * 2 < progress)
            progress = themesLiveData.value!!.size * 2
        val themeProgress = ThemeProgress(
            themeId, courseId, groupId,
            progress, themesLiveData.value!!.size * 2
        )

        firestoreRepository.updateThemeProgress(
            userId, themeProgress,
            object : ItemLoadingListener<Boolean> {
                override fun onItemLoaded(item: Boolean) {
                    // The local Room row is written only after the remote update succeeds. A
                    // remote failure leaves both stores unchanged and tells the listener.
                    completeOnBackground(
                        coursesDatabase.themeProgressDao().insert(themeProgress),
                        DefaultSchedulersProvider(),
                        listener
                    )
                }

                override fun onLoadingError() {
                    listener.onLoadingError()
                }
            })
    }

    /**
     * Chooses the fragment class from the runtime type of currentTheme and passes that item's
     * question. The caller's completed flag and the saved isCompleted are ORed, so in a completed
     * theme every question opens as completed. The third argument is false in every branch.
     */
    fun showQuestion(listener: AnswerListener, completed: Boolean): Fragment {
        val isQuestionCompleted = completed || isCompleted
        return when (currentTheme) {
            is ThemeItemQ0 -> {
                Question0Fragment.newInstance(
                    (currentTheme as ThemeItemQ0).question,
                    listener, false, isQuestionCompleted
                )
            }
            is ThemeItemQ1 -> {
                Question1Fragment.newInstance(
                    (currentTheme as ThemeItemQ1).question,
                    listener, false, isQuestionCompleted
                )
            }
            is ThemeItemQ2 -> {
                Question2Fragment.newInstance(
                    (currentTheme as ThemeItemQ2).question, listener,
                    false, isQuestionCompleted
                )
            }
            is ThemeItemQ3 -> {
                Question3Fragment.newInstance(
                    (currentTheme as ThemeItemQ3).question,
                    listener
                    , false, isQuestionCompleted
                )
            }
            is ThemeItemQ4 -> {
                Question4Fragment.newInstance(
                    (currentTheme as ThemeItemQ4).question,
                    listener
                    , false, isQuestionCompleted
                )
            }
            is ThemeItemQ5 -> {
                Question5Fragment.newInstance(
                    (currentTheme as ThemeItemQ5).question,
                    listener
                    , false, isQuestionCompleted
                )
            }
            is ThemeItemQ6 -> {
                Question6Fragment.newInstance(
                    (currentTheme as ThemeItemQ6).question,
                    listener
                    , false, isQuestionCompleted
                )
            }
            is ThemeItemQ7 -> {
                Question7Fragment.newInstance(
                    (currentTheme as ThemeItemQ7).question,
                    listener
                    , false, isQuestionCompleted
                )
            }
            is ThemeItemQ8 -> {
                Question8Fragment.newInstance(
                    (currentTheme as ThemeItemQ8).question,
                    listener
                    , false, isQuestionCompleted
                )
            }
            is ThemeItemQ9 -> {
                Question9Fragment.newInstance(
                    (currentTheme as ThemeItemQ9).question,
                    listener
                    , false, isQuestionCompleted
                )
            }
            else -> TODO("Not yet implemented")
        }
    }

    /**
     * Passes the listener straight to the repository, and this view model keeps nothing from the
     * result.
     */
    fun getInviteCoins(listener: ItemLoadingListener<Int>) {
        firestoreRepository.getInviteCost(listener)
    }
}
