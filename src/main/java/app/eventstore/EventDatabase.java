/*
 * Holds what the event store needs: an SQLiteOpenHelper for the database, a clock and the cleanup
 * age. getDatabase asks the helper for a writable database on every call. That call may create or
 * upgrade the database, and it throws if the database cannot be opened.
 */
package app.eventstore;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.google.android.datatransport.runtime.time.Clock;

/**
 * Events kept in an SQLite database, stamped by clock and kept for config.cleanupAgeMs.
 */
public class EventDatabase {
    public final Object clock;
    public final Config config;
    public final SQLiteOpenHelper helper;

    public EventDatabase(SQLiteOpenHelper helper, Clock clock, Config config) {
        this.helper = helper;
        this.clock = clock;
        this.config = config;
    }

    public SQLiteDatabase getDatabase() {
        return helper.getWritableDatabase();
    }

    public static final class Config {
        public final long cleanupAgeMs;

        public Config(long cleanupAgeMs) {
            this.cleanupAgeMs = cleanupAgeMs;
        }
    }
}
