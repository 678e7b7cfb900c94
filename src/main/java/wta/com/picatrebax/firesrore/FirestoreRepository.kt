/*
 * Reads and writes a learning app's Firestore data: user profiles, referrals, feedback, prices and
 * levels, and the content tree groups → courses → themes → theme items → blocks. Every call is
 * asynchronous, and its outcome comes back through the listener passed in. Most user changes are
 * read-modify-write: getUser loads the current user, the callback changes fields in memory, and
 * updateUser writes the mapped fields back. Writes report success or failure as
 * onItemLoaded(true/false), while a failed read reports onLoadingError. Content lists are ordered
 * by their "_index" field.
 */
package wta.com.picatrebax.firesrore

import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.firebase.firestore.DocumentSnapshot
import com.google.firebase.firestore.FirebaseFirestore
import wta.com.picatrebax.firesrore.loading_listeners.CourseLoadingListener
import wta.com.picatrebax.firesrore.loading_listeners.CoursesLoadingListener
import wta.com.picatrebax.firesrore.loading_listeners.FinalTestListener
import wta.com.picatrebax.firesrore.loading_listeners.GroupsLoadingListener
import wta.com.picatrebax.firesrore.loading_listeners.ItemLoadingListener
import wta.com.picatrebax.firesrore.models.Course
import wta.com.picatrebax.firesrore.models.Feedback
import wta.com.picatrebax.firesrore.models.Group
import wta.com.picatrebax.firesrore.models.Level
import wta.com.picatrebax.firesrore.models.NewUser
import wta.com.picatrebax.firesrore.models.Referral
import wta.com.picatrebax.firesrore.models.Theme
import wta.com.picatrebax.firesrore.models.User
import wta.com.picatrebax.firesrore.models.blocks.BlockItem
import wta.com.picatrebax.firesrore.models.blocks.IMAGE_BLOCK
import wta.com.picatrebax.firesrore.models.blocks.ImageBlockItem
import wta.com.picatrebax.firesrore.models.blocks.TEXT_BLOCK
import wta.com.picatrebax.firesrore.models.blocks.TextBlockItem
import wta.com.picatrebax.firesrore.models.theme_items.ThemeItemQ
import wta.com.picatrebax.firesrore.models.zoom.ZoomItem
import wta.com.picatrebax.firesrore.tools.QuestionsFactory
import wta.com.picatrebax.firesrore.tools.ThemeItemsFactory
import wta.com.picatrebax.firesrore.tools.ToMapConverter
import wta.com.picatrebax.room.CourseRoom
import wta.com.picatrebax.room.ThemeProgress
import wta.com.picatrebax.tools.AnalyticUtil

class FirestoreRepository {

    /**
     * The single Firestore handle that every query and write in this class goes through.
     */
    private val db = FirebaseFirestore.getInstance()

    /**
     * Sets the user's reviewed mark by loading the user, changing that one field in memory and
     * writing the whole mapped user back through updateUser. The listener gets updateUser's true
     * or false, or onLoadingError if the user can't be read.
     */
    fun writeReviewed(userId: String, mark: Int, listener: ItemLoadingListener<Boolean>){
        getUser(userId, object : ItemLoadingListener<User>{
            override fun onItemLoaded(item: User) {
                item.reviewed = mark
                updateUser(item, listener)
            }

            // A failed read is passed on as onLoadingError, which callers can tell apart from a
            // failed write, reported as false.
            override fun onLoadingError() {
                listener.onLoadingError()
            }

        })
    }

    /**
     * Finds the referral by its "id" field, not by document id. When none exists, a fresh Referral
     * with inviteCount 0 is returned but not saved, so callers see zero invites without a document
     * being created.
     */
    fun getReferral(userId: String, listener: ItemLoadingListener<Referral>){
        db.collection("referrals")
            .whereEqualTo("id", userId)
            .get()
            .addOnSuccessListener { referrals->
                if (referrals.isEmpty){
                    val newReferral = Referral()
                    newReferral.id = userId
                    newReferral.inviteCount = 0
                    listener.onItemLoaded(newReferral)
                } else{
                    // If several documents match, the last one in the query result is used.
                    listener.onItemLoaded(referrals.last().toObject(Referral::class.java))
                }
            }.addOnFailureListener {
                listener.onLoadingError()
            }
    }

    /**
     * Records one invite for inviterId. The first invite builds a referral with count 1 and a
     * single invited id and creates it. Later invites increment the stored count and add the id,
     * then update the existing document. For example, a stored count of 2 becomes 3.
     */
    fun writeReferral(inviterId: String, invitedUserId: String, listener: ItemLoadingListener<Boolean>){
        db.collection("referrals")
            .whereEqualTo("id", inviterId)
            .get()
            .addOnSuccessListener { referrals ->
                if (referrals.isEmpty){
                    val newReferral = Referral()
                    newReferral.id = inviterId
                    newReferral.inviteCount = 1
                    newReferral.invitedUsers.add(invitedUserId)
                    // No document exists yet, so this goes through createReferral's set. The else
                    // branch uses refreshReferral's update, which needs an existing document.
                    createReferral(newReferral, listener)
                }else{
                    val referral = referrals.last().toObject(Referral::class.java)
                    referral.inviteCount++
                    referral.invitedUsers.add(invitedUserId)
                    refreshReferral(referral, listener)
                }
            }.addOnFailureListener {
                listener.onLoadingError()
            }
    }

    /**
     * Stores the referral under a document whose id equals referral.id, replacing any document
     * with that id. Failures reach the listener as false, not as onLoadingError.
     */
    private fun createReferral(referral: Referral, listener: ItemLoadingListener<Boolean>){
        db.collection("referrals")
            .document(referral.id!!)
            .set(ToMapConverter().referralToMap(referral))
            .addOnSuccessListener {
                listener.onItemLoaded(true)
            }
            .addOnFailureListener {
                listener.onItemLoaded(false)
            }
    }

    /**
     * Stores feedback at feedbacks/<userId> with set. A second submission from the same user
     * replaces the first rather than adding another. The listener receives true or false for the
     * write.
     */
    fun writeFeedback(userId: String, rateStars: Int, feedbackText: String, listener: ItemLoadingListener<Boolean>){
        val feedback = Feedback()
        feedback.id = userId
        feedback.rateStars = rateStars
        feedback.feedbackText = feedbackText

        db.collection("feedbacks")
            .document(feedback.id!!)
            .set(ToMapConverter().feedbackToMap(feedback))
            .addOnSuccessListener {
                listener.onItemLoaded(true)
            }
            .addOnFailureListener {
                listener.onItemLoaded(false)
            }
    }

    /**
     * update changes only the mapped fields and fails when the document is missing. That failure,
     * like any other, reaches the listener as false.
     */
    private fun refreshReferral(referral: Referral, listener: ItemLoadingListener<Boolean>){
        db.collection("referrals")
            .document(referral.id!!)
            .update(ToMapConverter().referralToMap(referral))
            .addOnSuccessListener {
                listener.onItemLoaded(true)
            }
            .addOnFailureListener {
                listener.onItemLoaded(false)
            }
    }

    /**
     * Loads the user, stores the purchase and expiration times exactly as passed, and writes the
     * user back through updateUser.
     */
    fun writeSubscription(userId: String, purchaseTime: Long, purchaseExpireTime: Long, listener: ItemLoadingListener<Boolean>){
        getUser(userId, object : ItemLoadingListener<User>{
            override fun onItemLoaded(item: User) {
                item.subscriptionPurchaseTime = purchaseTime
                item.subscriptionExpirationTime = purchaseExpireTime
                updateUser(item, listener)
            }

            override fun onLoadingError() {
                listener.onLoadingError()
            }

        })
    }

    /**
     * Reads the "cost" field of pricelist/authCost. The Long is narrowed with toInt, which keeps
     * only the low 32 bits, so values outside the Int range wrap. auth uses this number as the
     * starting coin balance of a new user.
     */
    fun getAuthCost(listener: ItemLoadingListener<Int>){
        db.collection("pricelist")
            .document("authCost")
            .get()
            .addOnSuccessListener {
                listener.onItemLoaded(it.getLong("cost")!!.toInt())
            }
            .addOnFailureListener {
                listener.onLoadingError()
            }
    }

    /**
     * Same lookup as getAuthCost, but on the inviteCost document.
     */
    fun getInviteCost(listener: ItemLoadingListener<Int>){
        db.collection("pricelist")
            .document("inviteCost")
            .get()
            .addOnSuccessListener {
                listener.onItemLoaded(it.getLong("cost")!!.toInt())
            }
            .addOnFailureListener {
                listener.onLoadingError()
            }
    }

    /**
     * Levels live in the subcollection pricelist/levels/levels and are sorted ascending by their
     * "level" field. An empty collection is reported as an error, so onItemLoaded only ever
     * receives a non-empty list.
     */
    fun getLevels(listener: ItemLoadingListener<List<Level>>){
        db.collection("pricelist")
            .document("levels")
            .collection("levels")
            .orderBy("level")
            .get()
            .addOnSuccessListener {
                if (!it.isEmpty){
                    val levelsList = ArrayList<Level>()
                    for (level in it){
                        levelsList.add(level.toObject(Level::class.java))
                    }
                    listener.onItemLoaded(levelsList)
                } else {
                    listener.onLoadingError()
                }
            }
            .addOnFailureListener {
                listener.onLoadingError()
            }
    }

    /**
     * Stores the final-test score on each opened course matching both groupId and courseId. If
     * nothing matches, the user is still written back unchanged, and a successful write still
     * reports true.
     */
    fun updateUserCourse(userId: String, groupId: String, courseId: String, correctAnswers: Int, questionsCount: Int, listener: ItemLoadingListener<Boolean>){
        getUser(userId, object : ItemLoadingListener<User>{
            override fun onItemLoaded(item: User) {
                for (course in item.openedCourses){
                    if ((course.groupId==groupId) && (course.id==courseId)) {
                        course.correctAnswerCount = correctAnswers
                        course.finalTestQuestionsCount = questionsCount
                    }
                }
                updateUser(item, listener)
            }

            override fun onLoadingError() {
                listener.onLoadingError()
            }

        })
    }

    /**
     * Replaces the progress entry for the same group, course and theme. The list is rebuilt
     * without matching entries and the new one is appended. For example, [A, B, C] with B matching
     * becomes [A, C, B'], so the updated entry moves to the end and any duplicates collapse into
     * one.
     */
    fun updateThemeProgress(userId: String, themeProgress: ThemeProgress, listener: ItemLoadingListener<Boolean>){
        getUser(userId, object : ItemLoadingListener<User>{
            override fun onItemLoaded(item: User) {
                val newList = ArrayList<ThemeProgress>()
                for (theme in item.themeProgress){
                    if(!((theme.groupId==themeProgress.groupId) &&
                                (theme.courseId==themeProgress.courseId) &&
                                (theme.themeId==themeProgress.themeId))) {
                        newList.add(theme)
                    }
                }
                newList.add(themeProgress)
                item.themeProgress = newList
                updateUser(item, listener)


            }

            override fun onLoadingError() {
                listener.onLoadingError()
            }

        })
    }

    /**
     * Appends a CourseRoom built from the course and subtracts courseCost from coinsCount, both in
     * one updateUser write. Neither step depends on the current balance or the existing list. For
     * example, 5 coins and a cost of 8 leave -3, and opening the same course again adds a second
     * entry and charges again.
     */
    fun openCourse(userId: String, groupId: String, themesCount: Int, course: Course, listener: ItemLoadingListener<Boolean>){
        getUser(userId, object : ItemLoadingListener<User>{
            override fun onItemLoaded(item: User) {
                val courses = item.openedCourses
                courses.add(CourseRoom(
                    course.id, groupId, themesCount, course.imageData, course.name, course.headerText
                ).apply { previewImageData = course.previewImageData })
                item.coinsCount -= course.courseCost
                updateUser(item, listener)
            }

            override fun onLoadingError() {
                listener.onLoadingError()
            }
        })
    }

    /**
     * The shared final write of every read-modify-write method above. It updates users/<id> with
     * the fields from userToMap, so the document must already exist. The outcome is always true or
     * false and never onLoadingError.
     */
    fun updateUser(user: User, listener: ItemLoadingListener<Boolean>){
        db.collection("users")
            .document(user.id!!)
            .update(ToMapConverter().userToMap(user))
            .addOnSuccessListener {
                listener.onItemLoaded(true)
            }
            .addOnFailureListener {
                listener.onItemLoaded(false)
            }
    }

    /**
     * Signs in with a Google account. The user is looked up by the "id" field. If no document
     * matches, the auth cost is fetched as starting coins and a user is created. If one matches,
     * the user is loaded by document id. The analytics calls run right after the create or load
     * call is issued, before its result arrives.
     */
    fun auth(account: GoogleSignInAccount, listener: ItemLoadingListener<User>, analyticUtil: AnalyticUtil){
        db.collection("users")
            .whereEqualTo("id", account.id)
            .get()
            .addOnSuccessListener {
                // createUser saves the account id both as the "id" field and as the document id,
                // so this field query and getUser's document lookup find the same user.
                if (it.isEmpty){
                    getAuthCost(object : ItemLoadingListener<Int>{
                        override fun onItemLoaded(item: Int) {
                            createUser(account, item, listener)
                            analyticUtil.signUp()
                        }

                        override fun onLoadingError() {
                            listener.onLoadingError()
                        }

                    })
                } else getUser(account.id!!, listener).also {
                    analyticUtil.login()
                }
            }
            .addOnFailureListener {
                listener.onLoadingError()
            }
    }

    /**
     * Builds the Firestore map and the returned NewUser side by side, so the listener gets an
     * object matching what was written without a second read. New users start at level 1 with 0
     * experience, coins taken from the auth cost, and empty course and progress lists.
     */
    internal fun createUser(account: GoogleSignInAccount, coins: Int, listener: ItemLoadingListener<User>){
        val user = NewUser()
        val userMap = mutableMapOf<String, Any>()
        // Account fields are only written when Google provides them
        account.id?.let {
            userMap["id"] = it
            user.id = it
        }
        account.email?.let {
            userMap["email"] = it
            user.email = it
        }
        account.displayName?.let {
            userMap["name"] = it
            user.name = it
        }
        userMap["openedCourses"] = emptyList<CourseRoom>()
        user.openedCourses = ArrayList()
        userMap["themeProgress"] = emptyList<ThemeProgress>()
        userMap["coinsCount"] = coins
        user.coinsCount = coins
        userMap["expCount"] = 0
        user.expCount = 0
        userMap["level"] = 1
        user.level = 1

        // set with the account id as the document id lets later getUser calls find this user
        // directly. A failed write is reported as onLoadingError, unlike updateUser, which reports
        // false.
        db.collection("users")
            .document(account.id!!)
            .set(userMap)
            .addOnSuccessListener {
                listener.onItemLoaded(user)
            }
            .addOnFailureListener {
                listener.onLoadingError()
            }
    }

    /**
     * Loads users/<userId>. A missing document makes toObject return null, which is reported as
     * onLoadingError just like a network failure, so callers can't tell the two apart.
     */
    fun getUser(userId: String, listener: ItemLoadingListener<User>){
        db.collection("users")
            .document(userId)
            .get()
            .addOnSuccessListener {
                val user = it.toObject(User::class.java)
                if (user!=null) {
                    listener.onItemLoaded(user)
                } else listener.onLoadingError()
            }
            .addOnFailureListener {
                listener.onLoadingError()
            }
    }

    /**
     * Reads a single theme-item document and maps it straight into a ZoomItem. A missing document
     * is reported as an error.
     */
    fun getZoom(groupId: String, courseId: String, themeId: String, themeItemId: String, listener: ItemLoadingListener<ZoomItem>){
        db.collection("groups")
            .document(groupId)
            .collection("courses")
            .document(courseId)
            .collection("themes")
            .document(themeId)
            .collection("themeItems")
            .document(themeItemId)
            .get()
            .addOnSuccessListener {
                val zoom = it.toObject(ZoomItem::class.java)
                if (zoom!=null) {
                    listener.onItemLoaded(zoom)
                } else listener.onLoadingError()
            }
            .addOnFailureListener {
                listener.onLoadingError()
            }
    }

    /**
     * Loads a theme item's blocks ordered by "_index" and builds a concrete block class for each
     * one, chosen by its "type" field. Only an empty query counts as an error.
     */
    fun getBlocks(groupId: String, courseId: String, themeId: String, themeItemId: String, listener: ItemLoadingListener<List<BlockItem>>){
        db.collection("groups")
            .document(groupId)
            .collection("courses")
            .document(courseId)
            .collection("themes")
            .document(themeId)
            .collection("themeItems")
            .document(themeItemId)
            .collection("blocks")
            .orderBy("_index")
            .get()
            .addOnSuccessListener {
                if (it.isEmpty) return@addOnSuccessListener listener.onLoadingError()
                val blocksList = ArrayList<BlockItem>()
                for (block in it){
                    // type 0 is an image block, type 1 a text block
                    when(block.get("type")){
                        IMAGE_BLOCK -> blocksList.add(block.toObject(ImageBlockItem::class.java))
                        TEXT_BLOCK -> blocksList.add(block.toObject(TextBlockItem::class.java))
                    }
                }
                listener.onItemLoaded(blocksList)
            }
            .addOnFailureListener {
                listener.onLoadingError()
            }
    }

    /**
     * Loads a theme's items ordered by "_index" and passes the whole snapshot to
     * ThemeItemsFactory, which turns it into the item list. An empty result is reported as an
     * error.
     */
    fun getThemeItems(groupId: String, courseId: String, themeId: String, listener: ItemLoadingListener<List<ThemeItemQ>>){
        db.collection("groups")
            .document(groupId)
            .collection("courses")
            .document(courseId)
            .collection("themes")
            .document(themeId)
            .collection("themeItems")
            .orderBy("_index")
            .get()
            .addOnSuccessListener {
                if (it.isEmpty) return@addOnSuccessListener listener.onLoadingError()
                listener.onItemLoaded(ThemeItemsFactory().getThemeItems(it))
            }
            .addOnFailureListener {
                listener.onLoadingError()
            }
    }

    /**
     * Loads one theme. Its id is set from the document id after mapping, overriding any value
     * mapped from the data, so callers can use it in later path lookups such as getThemeItems.
     */
    fun getTheme(groupId: String, courseId: String, themeId: String, listener: ItemLoadingListener<Theme>){
        db.collection("groups")
            .document(groupId)
            .collection("courses")
            .document(courseId)
            .collection("themes")
            .document(themeId)
            .get()
            .addOnSuccessListener {
                val theme = it.toObject(Theme::class.java) ?: return@addOnSuccessListener listener.onLoadingError()
                theme.id = it.id
                listener.onItemLoaded(theme)
            }
            .addOnFailureListener {
                listener.onLoadingError()
            }
    }

    /**
     * Loads a course's themes ordered by "_index", each with its id taken from its document id. An
     * empty collection is reported as an error.
     */
    fun getThemes(groupId: String, courseId: String, listener: ItemLoadingListener<List<Theme>>){
        db.collection("groups")
            .document(groupId)
            .collection("courses")
            .document(courseId)
            .collection("themes")
            .orderBy("_index")
            .get()
            .addOnSuccessListener {
                if (it.isEmpty) return@addOnSuccessListener listener.onLoadingError()
                val themes = ArrayList<Theme>()
                for (theme in it){
                    themes.add(
                        theme.toObject(Theme::class.java).also {
                            it.id = theme.id
                        }
                    )
                }
                listener.onItemLoaded(themes)
            }
            .addOnFailureListener {
                listener.onLoadingError()
            }
    }

    /**
     * Loads a course's finalTest questions ordered by "_index" and converts them with
     * QuestionsFactory. The result goes to onFinalTestLoaded, and an empty collection goes to
     * onLoadingError.
     */
    fun getFinalTest(groupId: String, courseId: String, listener: FinalTestListener){
        db.collection("groups")
            .document(groupId)
            .collection("courses")
            .document(courseId)
            .collection("finalTest")
            .orderBy("_index")
            .get()
            .addOnSuccessListener {
                if (it.isEmpty) return@addOnSuccessListener listener.onLoadingError()
                listener.onFinalTestLoaded(
                    QuestionsFactory().getQuestions(it)
                )
            }
            .addOnFailureListener {
                listener.onLoadingError()
            }
    }

    /**
     * Loads a group's courses ordered by "_index". Each course's id is taken from its document id.
     * Mapping goes through the documents list, whose toObject is nullable, hence the non-null
     * assertion.
     */
    fun getCourses(groupId: String, listener: CoursesLoadingListener){
        db.collection("groups")
            .document(groupId)
            .collection("courses")
            .orderBy("_index")
            .get()
            .addOnSuccessListener {
                if (it.isEmpty) listener.onLoadingError()
                val courses = ArrayList<Course>()
                for (course:DocumentSnapshot in it.documents){
                    courses.add(course.toObject(Course::class.java)!!.also {
                        it.id = course.id
                    })
                }
                listener.onCoursesLoaded(courses)
            }
            .addOnFailureListener {
                listener.onLoadingError()
            }
    }

    /**
     * Loads one course by path. A missing document is reported as an error, and the id comes from
     * the document id.
     */
    fun getCourse(groupId:String, courseId: String, listener: CourseLoadingListener){
        db.collection("groups")
            .document(groupId)
            .collection("courses")
            .document(courseId)
            .get()
            .addOnSuccessListener {
                val course = it.toObject(Course::class.java) ?: return@addOnSuccessListener listener.onLoadingError()
                course.id = it.id
                listener.onCourseLoaded(course)
            }
            .addOnFailureListener {
                listener.onLoadingError()
            }
    }

    /**
     * Loads the top-level groups ordered by "_index", each with its document id copied into id. An
     * empty collection is reported as an error instead of an empty list.
     */
    fun getGroups(listener: GroupsLoadingListener){
        db.collection("groups")
            .orderBy("_index")
            .get()
            .addOnSuccessListener {
                if (!it.documents.isEmpty()) {
                    val groupList = ArrayList<Group>()
                    for(document in it){
                        groupList.add(document.toObject(Group::class.java).also {group->
                            group.id = document.id
                        })
                    }
                    listener.onGroupsLoaded(groupList)
                } else listener.onLoadingError()
            }
            .addOnFailureListener {
                listener.onLoadingError()
            }
    }
}
