/*
 * Grades a finished test and rewards improvement over the stored best. The caller fills the test
 * fields, then calls calcResult, which loads the stored course, sets testResult to one of the
 * codes below and reports through the LevelListener. Only a passed result with more correct
 * answers than stored earns coins and experience, scaled by the gain. Those rewards are posted to
 * the LiveData and written to Firestore, and once that write succeeds they are saved to Room and
 * preferences before LevelUtil adds them.
 */
package wta.com.picatrebax.fragment

import androidx.lifecycle.MutableLiveData
import io.reactivex.functions.Consumer
import wta.com.picatrebax.firesrore.FirestoreRepository
import wta.com.picatrebax.firesrore.loading_listeners.ItemLoadingListener
import wta.com.picatrebax.repository.SharedPreferencesRepo
import wta.com.picatrebax.room.CoursesDatabase
import wta.com.picatrebax.schedulers.DefaultSchedulersProvider
import wta.com.picatrebax.tools.LevelUtil
import wta.com.picatrebax.view_model.LoadableViewModel

/**
 * These are the codes that calcResult stores in testResult.
 */
const val NOT_PASSED = 1
const val SAME_RESULT = 2
const val BETTER_RESULT = 3

const val PASSED_PERCENT = 60

class FinishTestViewModel: LoadableViewModel() {

    /**
     * It stays 0 until calcResult sets it.
     */
    var testResult = 0
    var correctAnswerCount = 0
    /**
     * groupId and courseId must be set before calcResult, which reads them to look up the stored
     * course.
     */
    lateinit var groupId: String
    lateinit var courseId: String
    var testCoins = 0
    var testExp = 0
    var questionCount = 0
    lateinit var courseName: String

    /**
     * These hold the reward from the last improving result, and postValue can be called from any
     * thread.
     */
    var calcedCoin: MutableLiveData<Int> = MutableLiveData(0)
    var calcedExp: MutableLiveData<Int> = MutableLiveData(0)

    fun calcResult(userId: String, coursesDatabase: CoursesDatabase, sharedPreferencesRepo: SharedPreferencesRepo, levelListener: LevelUtil.LevelListener) {
        coursesDatabase.courseDao().also { dao -> run {
            val scheduler = DefaultSchedulersProvider()
            // A failed lookup still ends with onFinished and leaves testResult unchanged.
            backgroundSingle(dao.getCourse(groupId, courseId), Consumer { storedCourse ->
                run {
                    if (storedCourse.correctAnswerCount < correctAnswerCount && isTestPassed()) {
                        val delta = correctAnswerCount - storedCourse.correctAnswerCount
                        if (delta == 0) {
                            testResult = SAME_RESULT
                            levelListener.onFinished()
                        }
                        else {
                            testResult = BETTER_RESULT
                            // Rewards are granted only for the improvement over the previous result
                            val differencePercent = delta.toFloat() / questionCount * 100f
                            val coin = (testCoins * (differencePercent / 100)).toInt()
                            val exp = (testExp * (differencePercent / 100)).toInt()

                            calcedCoin.postValue(coin)
                            calcedExp.postValue(exp)

                            // The changed course is written to Room only inside onItemLoaded,
                            // after Firestore confirms the write.
                            storedCourse.correctAnswerCount = correctAnswerCount
                            storedCourse.finalTestQuestionsCount = questionCount

                            FirestoreRepository().updateUserCourse(userId, groupId, courseId, correctAnswerCount, questionCount, object : ItemLoadingListener<Boolean> {
                                // Nothing was saved: the result is not shown as finished
                                override fun onLoadingError() {
                                    levelListener.onError()
                                }

                                override fun onItemLoaded(item: Boolean) {
                                    // updateUser answers false when its write fails
                                    if (!item) return levelListener.onError()
                                    completeOnBackground(dao.update(storedCourse), scheduler)
                                    sharedPreferencesRepo.setCourseCompleted(true)
                                    sharedPreferencesRepo.setNewCourseBought(false)
                                    LevelUtil(sharedPreferencesRepo, levelListener).addExp(exp, coin)
                                }

                            })
                        }
                    } else {
                        // This covers a passed test that did not beat the stored count, and any
                        // failed test.
                        testResult = if (isTestPassed()) SAME_RESULT else NOT_PASSED
                        levelListener.onFinished()
                    }
                }
            }, Consumer { levelListener.onFinished()}, scheduler)
        }}
    }


    fun isTestPassed(): Boolean {
        // Strictly greater, so exactly 60% does not pass (whole numbers: the float percent of 3 of 5
        // is 60.000004). A zero question count fails.
        return correctAnswerCount * 100 > PASSED_PERCENT * questionCount
    }

    /**
     * It divides by questionCount, so zero questions gives NaN or Infinity.
     */
    fun calcCorrectAnswerPercent(): Float {
        return correctAnswerCount.toFloat() / questionCount * 100f
    }
}
