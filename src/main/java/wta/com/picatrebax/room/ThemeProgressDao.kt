/*
 * Declares the Room queries on themeProgressEntity with RxJava results. getAll keeps emitting the
 * full table after each change, the two lookups each read once, and both inserts overwrite a row
 * whose three-part key already exists.
 */
package wta.com.picatrebax.room

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import io.reactivex.Completable
import io.reactivex.Flowable
import io.reactivex.Single

@Dao
interface ThemeProgressDao {

    @Query("SELECT * FROM themeProgressEntity")
    fun getAll(): Flowable<List<ThemeProgress>>

    @Query("DELETE FROM themeProgressEntity")
    fun deleteAll(): Completable

    /**
     * The Single signals an error rather than emitting when this theme has no saved row, so
     * callers must handle that case.
     */
    @Query("SELECT * FROM themeProgressEntity WHERE groupId = :groupId AND courseId = :courseId AND themeId = :themeId")
    fun getThemeProgress(
        groupId: String,
        courseId: String,
        themeId: String
    ): Single<ThemeProgress>

    /**
     * This emits an empty list when the course has no saved progress, instead of failing.
     */
    @Query("SELECT * FROM themeProgressEntity WHERE groupId = :groupId AND courseId = :courseId")
    fun getCourseProgress(groupId: String, courseId: String): Single<List<ThemeProgress>>


    /**
     * Rows that share themeId, courseId and groupId with stored rows replace those rows.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertAll(themeProgresses: List<ThemeProgress>): Completable

    /**
     * An existing key is replaced, so each progress step and a finished theme overwrite the row.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(themeProgress: ThemeProgress): Completable

}
