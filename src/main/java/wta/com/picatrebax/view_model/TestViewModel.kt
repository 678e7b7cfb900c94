/*
 * Loads a course's final test from Firestore and hands its questions to observers one at a time
 * through LiveData. getFinalTest must run first: it stores the preferences repository and ids,
 * then on success posts the question count, builds the iterator and emits the first question. Each
 * later nextQuestion call emits the next question or, once none remain, posts true to finish.
 * getCourseValues separately reads the reward and cost figures of the course.
 */
package wta.com.picatrebax.view_model

import androidx.lifecycle.MutableLiveData
import wta.com.picatrebax.firesrore.FirestoreRepository
import wta.com.picatrebax.firesrore.loading_listeners.CourseLoadingListener
import wta.com.picatrebax.firesrore.loading_listeners.FinalTestListener
import wta.com.picatrebax.firesrore.models.Course
import wta.com.picatrebax.firesrore.models.question.Question
import wta.com.picatrebax.listener.BuyHintListener
import wta.com.picatrebax.repository.SharedPreferencesRepo
import wta.com.picatrebax.tools.AnalyticUtil
import wta.com.picatrebax.tools.BuyTool

class TestViewModel : LoadableViewModel()
{
    private val firestoreRepository = FirestoreRepository()
    var correctAnswerCount = 0

    val questionsQuantity = MutableLiveData<Int>()
    val currentQuestion = MutableLiveData<Question>()
    /**
     * Starts false and only ever moves to true, when the iterator runs dry.
     */
    var finish: MutableLiveData<Boolean> = MutableLiveData(false)
    /**
     * Assigned only when the test loads, so calling nextQuestion earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var questionIterator: Iterator<Question>
    lateinit var sharedPreferencesRepo: SharedPreferencesRepo
    var testExp = 0
    var testCoin = 0
    lateinit var courseId: String
    lateinit var groupId: String
    lateinit var courseName: String
    
    fun buyHint(listener: BuyHintListener)
    {
        // Uses the repository stored by getFinalTest, so calling this first throws on the lateinit
        // access.
        BuyTool(listener, sharedPreferencesRepo).buy(10)
    }
    
    fun getFinalTest(groupId: String, courseId: String, sharedPreferencesRepo: SharedPreferencesRepo)
    {
        this.sharedPreferencesRepo = sharedPreferencesRepo
        this.groupId = groupId
        this.courseId = courseId
        firestoreRepository.getFinalTest(groupId, courseId, object : FinalTestListener
        {
            override fun onFinalTestLoaded(questions: List<Question>)
            {
                questionsQuantity.postValue(questions.size)
                questionIterator = questions.iterator()
                // With an empty question list this posts finish at once and no question is ever
                // emitted.
                nextQuestion()
            }
            
            override fun onLoadingError()
            {
                errorMessage.postValue("The final test could not be loaded")
            }
        })
    }
    
    fun getCourseValues(groupId: String, courseId: String)
    {
        firestoreRepository.getCourse(groupId, courseId, object : CourseLoadingListener
        {
            override fun onCourseLoaded(course: Course)
            {
                // Plain fields rather than LiveData, so readers see 0 until this callback has run.
                testExp = course.expPerFinalTest
                testCoin = course.finalTestCost
            }
            
            override fun onLoadingError()
            {
                // On failure testExp and testCoin keep their previous values, 0 by default.
                println()
            }
        })
    }
    
    fun nextQuestion()
    {
        if (questionIterator.hasNext())
        {
            // One analytic event is logged per question shown, never for the finishing call.
            AnalyticUtil(sharedPreferencesRepo.context).openFinalTestQuestionScreen(courseId)
            currentQuestion.postValue(questionIterator.next())
        } else finish.postValue(true)
    }
}
