/*
 * Exposes one fragment's question field as a mutable, bound Kotlin property reference: get and set
 * go straight to the receiver, while owner, name and signature describe the getQuestion getter of
 * Question1Fragment.
 */
package wta.com.picatrebax.fragment

import kotlin.jvm.internal.MutablePropertyReference0
import kotlin.jvm.internal.Reflection
import kotlin.reflect.KDeclarationContainer

import wta.com.picatrebax.firesrore.models.question.Question1

internal class QuestionPropertyReference(receiver: Question1Fragment) :
    MutablePropertyReference0(receiver) {

    override fun getOwner(): KDeclarationContainer {
        return Reflection.getOrCreateKotlinClass(Question1Fragment::class.java)
    }

    override fun get(): Any? {
        return (this.receiver as Question1Fragment).question
    }

    override val name: String
        get() = "question"

    override fun getSignature(): String {
        return "getQuestion()Lwta/com/picatrebax/firesrore/models/question/Question1;"
    }

    /**
     * The cast means that null or any non-Question1 value throws instead of being stored.
     */
    override fun set(value: Any?) {
        (this.receiver as Question1Fragment).question = value as Question1
    }

}
