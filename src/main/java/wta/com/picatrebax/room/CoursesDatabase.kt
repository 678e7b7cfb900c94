/*
 * Defines the Room database that holds the course and theme progress tables, with the map
 * converter registered, and hands out one shared instance. getInstance builds the database under a
 * lock on first use, and callers then take the two DAOs from that instance.
 */
package wta.com.picatrebax.room

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.room.TypeConverters

@Database(
    entities = [CourseRoom::class, ThemeProgress::class],
    version = 2,
    exportSchema = false
)
@TypeConverters(Converter::class)
abstract class CoursesDatabase : RoomDatabase() {
    abstract fun courseDao(): CourseDao
    abstract fun themeProgressDao(): ThemeProgressDao

    companion object {
        /**
         * Volatile lets other threads see the built instance without taking the lock.
         */
        @Volatile
        private var INSTANCE: CoursesDatabase? = null

        fun getInstance(context: Context): CoursesDatabase {
            // The second null check inside the lock stops two threads that both saw null from
            // building two databases.
            return INSTANCE ?: synchronized(this) {
                INSTANCE ?: buildDatabase(context).also { INSTANCE = it }
            }
        }

        private fun buildDatabase(context: Context): CoursesDatabase {
            return Room.databaseBuilder(
                context.applicationContext,
                CoursesDatabase::class.java, "CourseDB"
            )
                // Version 1's schema is not kept, so its tables are dropped and built again
                .fallbackToDestructiveMigrationFrom(true, 1)
                .build()
        }
    }
}
