/*
 * Declares the Room queries on the coursesentity table, with RxJava results: getAll emits the
 * whole list again whenever the table changes, getCourse reads one row by its two-part key, and
 * the rest write rows or clear the table.
 */
package wta.com.picatrebax.room

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import io.reactivex.Completable
import io.reactivex.Flowable
import io.reactivex.Single

@Dao
interface CourseDao {
    @Query("SELECT * FROM coursesentity")
    fun getAll(): Flowable<List<CourseRoom>>

    @Query("DELETE FROM coursesentity")
    fun deleteAll(): Completable

    /**
     * The Single signals an error, not null, when no row matches both ids.
     */
    @Query("SELECT * FROM coursesentity WHERE id = :courseId AND groupId = :groupId")
    fun getCourse(groupId: String, courseId: String): Single<CourseRoom>

    @Update
    fun update(course: CourseRoom): Completable

    /**
     * REPLACE overwrites rows with the same id and groupId, while plain insert fails on such a
     * duplicate.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertAll(courses: List<CourseRoom>): Completable

    @Insert
    fun insert(course: CourseRoom): Completable
}
