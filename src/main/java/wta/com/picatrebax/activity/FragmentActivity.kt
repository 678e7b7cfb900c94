/*
 * Shows a single Question8Fragment inside this activity, built from a hand-made Question8 with
 * fixed image addresses and one text entry. The question and an AnswerListener go to
 * Question8Fragment.newInstance, and FragmentTransactionUtil.swipeRight places the result in
 * R.id.container. The only order the code needs is to set the layout before the fragment is
 * placed.
 */
package wta.com.picatrebax.activity

import android.os.Bundle
import wta.com.picatrebax.R
import wta.com.picatrebax.firesrore.models.question.Question8
import wta.com.picatrebax.fragment.Question8Fragment
import wta.com.picatrebax.listener.AnswerListener
import wta.com.picatrebax.tools.FragmentTransactionUtil

class FragmentActivity : InternetActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_fragment)
        // answer1 to answer4 and answerA to answerD receive the same four addresses in the same
        // order, so 1 matches A, 2 matches B, 3 matches C and 4 matches D.
        val question8 = Question8().apply {
            answer1 = "https://lh3.googleusercontent.com/proxy/VOqKCCFHUBFHyZgGeufQt99AgddccY32Ajf89oULckutuPWt1mgzArKD6wpeGZDlSTSHD4OfK2cvTutE3zP73VLT8cMVMJR-UfPzoh15ZtnYdGl759l9C8kkELes5UKKebsFX7lbeZRA"
            answer2 = "https://static5.depositphotos.com/1000991/474/i/450/depositphotos_4742817-stock-photo-fire-letter.jpg"
            answer3 = "https://blog-images.example/2016/03/c-1015531_960_720.jpg"
            answer4 = "https://encrypted-tbn0.gstatic.com/images?q=tbn%3AANd9GcSd5RACqR-YAqiCNTowjuMszIQae6D1adEY-Q&usqp=CAU"
            answerA = "https://lh3.googleusercontent.com/proxy/VOqKCCFHUBFHyZgGeufQt99AgddccY32Ajf89oULckutuPWt1mgzArKD6wpeGZDlSTSHD4OfK2cvTutE3zP73VLT8cMVMJR-UfPzoh15ZtnYdGl759l9C8kkELes5UKKebsFX7lbeZRA"
            answerB = "https://static5.depositphotos.com/1000991/474/i/450/depositphotos_4742817-stock-photo-fire-letter.jpg"
            answerC = "https://blog-images.example/2016/03/c-1015531_960_720.jpg"
            answerD = "https://encrypted-tbn0.gstatic.com/images?q=tbn%3AANd9GcSd5RACqR-YAqiCNTowjuMszIQae6D1adEY-Q&usqp=CAU"
            // The question text is a map with the single key "0".
            textQuestion = mapOf("0" to "test text")
        }

        // The question, the listener and two false flags are handed to the fragment factory as
        // given.
        val fragment = Question8Fragment.newInstance(question8, object : AnswerListener {
            override fun sendAnswer(isCorrect: Boolean, isCompleted: Boolean) {
                TODO("Not yet implemented")
            }

            override fun showHint() {
                println()
            }

            override fun tryAgain() {
                TODO("Not yet implemented")
            }

            override fun skip() {
                TODO("Not yet implemented")
            }

            override fun correctAnswer() {
                TODO("Not yet implemented")
            }

        }, false, false)

        // setContentView ran above, so the layout is inflated before the fragment goes into
        // R.id.container through the activity's supportFragmentManager.
        FragmentTransactionUtil().swipeRight(fragment, supportFragmentManager, R.id.container)
    }
}
