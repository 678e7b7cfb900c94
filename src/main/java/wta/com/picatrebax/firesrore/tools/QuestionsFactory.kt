/*
 * Turns a Firestore query result into typed question objects. Each document's numeric type field
 * picks one of ten Question subclasses, and the document is decoded into that class. Documents
 * whose type matches none of the branches are dropped, so the result can be shorter than the
 * snapshot. The list keeps the snapshot's iteration order.
 */
package wta.com.picatrebax.firesrore.tools

import com.google.firebase.firestore.QuerySnapshot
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

const val TYPE = "type"

class QuestionsFactory {
    fun getQuestions(snapshot: QuerySnapshot): List<Question> {
        val list = arrayListOf<Question>()
        for (document in snapshot) {
            // Firestore returns whole numbers as Long, so the branches use Long literals: a stored
            // 3 matches 3L. A missing field, a floating value or a number outside 0..9 matches
            // nothing and adds no entry.
            when (document[TYPE]) {
                0L -> list.add(document.toObject(Question0::class.java))
                1L -> list.add(document.toObject(Question1::class.java))
                2L -> list.add(document.toObject(Question2::class.java))
                3L -> list.add(document.toObject(Question3::class.java))
                4L -> list.add(document.toObject(Question4::class.java))
                5L -> list.add(document.toObject(Question5::class.java))
                6L -> list.add(document.toObject(Question6::class.java))
                7L -> list.add(document.toObject(Question7::class.java))
                8L -> list.add(document.toObject(Question8::class.java))
                9L -> list.add(document.toObject(Question9::class.java))
            }
        }
        return list
    }
}
