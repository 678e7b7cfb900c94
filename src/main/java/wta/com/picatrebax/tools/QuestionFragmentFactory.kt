/*
 * Picks the fragment that displays a question by checking the question's runtime subclass.
 * Question0 through Question9 each get the fragment with the matching number. Every branch passes
 * the factory's answer listener and the same two flags, true then false, to newInstance, so all
 * fragments built here share that configuration. Changing how one kind of question is shown means
 * editing its branch only.
 */
package wta.com.picatrebax.tools

import androidx.fragment.app.Fragment
import wta.com.picatrebax.firesrore.models.question.Question
import wta.com.picatrebax.firesrore.models.question.Question0
import wta.com.picatrebax.firesrore.models.question.Question1
import wta.com.picatrebax.firesrore.models.question.Question2
import wta.com.picatrebax.firesrore.models.question.Question3
import wta.com.picatrebax.firesrore.models.question.Question4
import wta.com.picatrebax.firesrore.models.question.Question5
import wta.com.picatrebax.firesrore.models.question.Question6
import wta.com.picatrebax.firesrore.models.question.Question7
import wta.com.picatrebax.firesrore.models.question.Question8
import wta.com.picatrebax.firesrore.models.question.Question9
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

/**
 * The single listener is handed to every fragment this factory creates, so answers from all of
 * them reach the same callback.
 */
class QuestionFragmentFactory(val listener: AnswerListener) {
    /**
     * The branches are tested in the order written and the first matching type check wins. The
     * order is not numeric (Question1 before Question0, Question4 before Question3), which would
     * matter only if one question class extended another.
     */
    fun getFragment(question: Question): Fragment {
        return when (question) {
            is Question1 -> Question1Fragment.newInstance(question, listener,  true, false)
            is Question0 -> Question0Fragment.newInstance(question, listener,  true, false)
            is Question2 -> Question2Fragment.newInstance(question, listener,  true, false)
            is Question4 -> Question4Fragment.newInstance(question, listener,  true, false)
            is Question3 -> Question3Fragment.newInstance(question, listener,  true, false)
            is Question5 -> Question5Fragment.newInstance(question, listener,  true, false)
            is Question6 -> Question6Fragment.newInstance(question, listener,  true, false)
            is Question7 -> Question7Fragment.newInstance(question, listener,  true, false)
            is Question8 -> Question8Fragment.newInstance(question, listener,  true, false)
            is Question9 -> Question9Fragment.newInstance(question, listener,  true, false)
            else -> Question3Fragment.newInstance(question as Question3, listener,  true, false)
        }
    }
}
