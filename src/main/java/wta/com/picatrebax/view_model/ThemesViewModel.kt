/*
 * Builds a course's theme list, joining each theme with its stored progress, and counts how many
 * themes are complete. getThemes first loads the themes from Firestore, then reads the course's
 * theme progress rows from the Room database through backgroundSingle, then reads the course row
 * to set isTestCompleted. Only after all three steps succeed are themeList and completeThemesData
 * posted. Each failing step posts its own message to errorMessage, and the later steps do not run.
 */
package wta.com.picatrebax.view_model

import androidx.lifecycle.MutableLiveData
import io.reactivex.functions.Consumer
import wta.com.picatrebax.firesrore.FirestoreRepository
import wta.com.picatrebax.firesrore.loading_listeners.ItemLoadingListener
import wta.com.picatrebax.firesrore.models.Theme
import wta.com.picatrebax.firesrore.models.ThemeWithProgress
import wta.com.picatrebax.room.CoursesDatabase
import wta.com.picatrebax.schedulers.DefaultSchedulersProvider

class ThemesViewModel : LoadableViewModel()
{
    private val firestoreRepository = FirestoreRepository()

    val themeList = MutableLiveData<List<ThemeWithProgress>>()
    val completeThemesData = MutableLiveData<Int>()

    lateinit var courseId: String
    lateinit var groupId: String
    lateinit var courseName: String
    /**
     * Stays false until the course row has been read in getThemes.
     */
    var isTestCompleted = false
    var title: String? = null

    fun getThemes(coursesDatabase: CoursesDatabase, groupId: String, courseId: String)
    {
        this.groupId = groupId
        this.courseId = courseId

        firestoreRepository.getThemes(groupId, courseId, object : ItemLoadingListener<List<Theme>>
        {
            override fun onItemLoaded(item: List<Theme>)
            {
                backgroundSingle(coursesDatabase.themeProgressDao().getCourseProgress(groupId, courseId),
                        Consumer { progresses ->
                            val themes = ArrayList<ThemeWithProgress>()
                            item.forEach()
                            {
                                // Each theme starts with whatever progress ThemeWithProgress gives
                                // it by default; themes with no stored row keep that.
                                themes.add(ThemeWithProgress(it))
                            }
                            // Matches rows to themes by id; a row with no matching theme is
                            // ignored, and if two rows share a theme id the later one wins.
                            progresses.forEach()
                            { themeProgress ->
                                themes.forEach()
                                { themeWithProgress ->
                                    if (themeWithProgress.theme.id == themeProgress.themeId)
                                    {
                                        themeWithProgress.progress = themeProgress
                                    }
                                }
                            }
                            // The built list is posted only if this course read succeeds, so a
                            // failed read leaves themeList without a value.
                            backgroundSingle(coursesDatabase.courseDao().getCourse(groupId, courseId), Consumer { course ->
                                isTestCompleted = course.isCourseCompleted()
                                themeList.postValue(themes)
                                calcTotalProgress(themes)
                            }, Consumer {
                                errorMessage.postValue("The course could not be read")
                            }, DefaultSchedulersProvider())
                            println()
                        }, Consumer {
                    errorMessage.postValue("The theme progress could not be read")
                }, DefaultSchedulersProvider())
            }

            override fun onLoadingError()
            {
                errorMessage.postValue("The themes could not be loaded")
            }
        })
    }

    /**
     * A theme counts as complete when maxProgress is positive and progress has reached it, so a
     * theme with maxProgress 0 never counts. Example: progress 3/3, 5/3, 0/0 and 2/4 give a count
     * of 2.
     */
    internal fun calcTotalProgress(themes: List<ThemeWithProgress>)
    {
        var count = 0
        themes.forEach()
        {
            if (it.progress.maxProgress > 0 && it.progress.progress >= it.progress.maxProgress)
            {
                count++
            }
        }
        completeThemesData.postValue(count)
    }
}
