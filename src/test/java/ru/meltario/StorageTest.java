/*
 * Exercises the storage layer through a DBPrefs subclass that maps plain field-only classes to
 * tables and also keeps named preferences. It also covers a BaseDatabase that builds its schema
 * from SQL script assets, and JSONObject's date helpers. The tests cover insert, query, update and
 * delete by model, nullable and list fields, subclasses, reads inside a transaction, scripts with
 * line breaks, and date parsing with time zones and with several threads.
 */
package ru.meltario;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.AssetManager;
import android.database.DatabaseUtils;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import ru.meltario.database.BaseDatabase;
import ru.meltario.json.JSONObject;
import ru.meltario.prefs.DBPrefs;

@RunWith(RobolectricTestRunner.class)
public class StorageTest {
    /**
     * The model has no annotations. The tests expect dbId to be filled on insert and then used by
     * getById, update and delete. They expect serverId to stay null when unset and the string list
     * to round-trip.
     */
    static class Note {
        private long dbId;
        private String name;
        private Integer serverId;
        private List<String> tags;
        private boolean done;
    }

    /**
     * Inherits dbId and the other fields from Note and adds a Collection field with a default
     * value. This checks that superclass fields and collection types are stored for a subclass.
     */
    static class Reminder extends Note {
        private Collection<String> labels = Arrays.asList("a");
    }

    static class NotesDatabase extends DBPrefs {
        NotesDatabase() {
            super(RuntimeEnvironment.getApplication(), "notes", 1);
        }

        @Override
        public void onCreate() {
            super.onCreate();
            // Each class passed to createTable is set up for storage, so Note and Reminder can be
            // counted and queried separately.
            createTable(Note.class);
            createTable(Reminder.class);
        }
    }

    @Test
    public void modelsAreStoredQueriedUpdatedAndDeleted() {
        NotesDatabase db = new NotesDatabase();
        Note note = new Note();
        note.name = "Аптечка";
        note.serverId = 7;
        note.tags = Arrays.asList("a", "b");
        db.insert(note);
        Note other = new Note();
        other.name = "Other";
        db.insert(other);

        // The queries write "class" where a table name would go, and the test expects it to select
        // from Note's table. The 7 binds to the ?.
        Note read = db.selectOne(Note.class, "select * from class where serverId = ?", 7);
        assertEquals("Аптечка", read.name);
        assertEquals(Arrays.asList("a", "b"), read.tags);
        // Both notes count, including other, whose serverId and tags were never set.
        assertEquals(2, db.count(Note.class));

        read.done = true;
        db.update(read);
        assertEquals(true, db.getById(Note.class, read.dbId).done);
        // Other never had serverId set, so the Integer column must read back as null and not as 0.
        assertNull(db.getById(Note.class, db.select(Note.class, "select * from class where name = ?", "Other").get(0).dbId).serverId);

        db.delete(read);
        assertEquals(1, db.count(Note.class));
    }

    @Test
    public void preferencesAreReadBackByName() {
        NotesDatabase db = new NotesDatabase();
        db.setLong("updated", 42L);
        db.setString("city", "Рим");
        assertEquals(Long.valueOf(42), db.getLong("updated"));
        // A second NotesDatabase instance reads the value, so preferences must persist in the
        // database and not in the object.
        assertEquals("Рим", new NotesDatabase().getString("city"));
        // Setting null must make the key read as missing, the same as a key that was never set.
        db.setString("city", null);
        assertNull(db.getString("city"));
        assertNull(db.getString("missing"));
    }

    @Test
    public void entitiesWithInheritedIdAndCollectionFieldsAreStored() {
        NotesDatabase db = new NotesDatabase();
        // The variable is declared as Note but holds a Reminder. count(Reminder.class) of 1 then
        // shows that insert went by the object's runtime class.
        Note reminder = new Reminder();
        db.insert(reminder);
        assertEquals(1, db.count(Reminder.class));
        reminder.done = true;
        db.update(reminder);
        Note read = db.getById(Reminder.class, reminder.dbId);
        assertEquals(true, read.done);
        db.delete(reminder);
        assertEquals(0, db.count(Reminder.class));
    }

    @Test
    public void readsInsideATransactionLeaveItOpen() {
        NotesDatabase db = new NotesDatabase();
        // count runs between begin and commit. The second insert and the final total of 2 show
        // that this read left the transaction open and both inserts were committed.
        db.begin();
        db.insert(new Note());
        assertEquals(1, db.count(Note.class));
        db.insert(new Note());
        db.commit();
        assertEquals(2, db.count(Note.class));
    }

    @Test
    public void scriptsMayBreakLinesBetweenWords() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // Builds a zip holding assets/sql/create_trips_1.sql. It is then opened as an
        // AssetManager, so the database reads its script from this file instead of the
        // application's assets.
        File zip = new File(app.getFilesDir(), "scripts.zip");
        ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip));
        out.putNextEntry(new ZipEntry("assets/sql/create_trips_1.sql"));
        // The statements span several lines, with breaks between words. The script must still run
        // both statements, or the row count below would not be 1.
        out.write("CREATE TABLE\ntrip (_id INTEGER);\nINSERT INTO trip\nVALUES (1);".getBytes());
        out.close();
        // An AssetManager made by reflection and pointed at the zip replaces the application's
        // assets, but only for this one context.
        final AssetManager assets = AssetManager.class.newInstance();
        assets.addAssetPath(zip.getPath());
        Context context = new ContextWrapper(app) {
            @Override
            public AssetManager getAssets() {
                return assets;
            }
        };
        // Given the name trips, version 1 and the folder sql, the database is expected to run
        // create_trips_1.sql when it is created.
        BaseDatabase trips = new BaseDatabase(context, "trips", 1, "sql") {};
        // One row means that both the CREATE and the INSERT statement ran.
        assertEquals(1, DatabaseUtils.queryNumEntries(trips.getReadableDatabase(), "trip"));
        trips.close();
    }

    @Test
    public void aTimeZoneGivenForOneDateLeavesOtherDatesAlone() throws Exception {
        JSONObject json = new JSONObject("{\"day\":\"2020-01-02 10:00\"}");
        Date local = json.getDate("day", "yyyy-MM-dd HH:mm");
        // Parsing once with GMT+14 must not change the zone used by later calls that pass no zone,
        // so the third read must equal the first.
        json.getDate("day", "yyyy-MM-dd HH:mm", TimeZone.getTimeZone("GMT+14"));
        assertEquals(local, json.getDate("day", "yyyy-MM-dd HH:mm"));
    }

    @Test
    public void datesAreReadAndWrittenOnSeveralThreadsAtOnce() throws Exception {
        final AtomicInteger wrong = new AtomicInteger();
        Thread[] threads = new Thread[4];
        for (int t = 0; t < threads.length; t++) {
            // The four threads start 100000000000 ms apart, so they format different dates at the
            // same time.
            final long start = t * 100000000000L;
            threads[t] = new Thread(() -> {
                JSONObject json = new JSONObject();
                for (int i = 0; i < 2000; i++) {
                    // Steps of 1000 ms from a start that is a multiple of 1000 keep every date on
                    // a whole second, which the seconds pattern can round-trip exactly.
                    Date date = new Date(start + i * 1000L);
                    try {
                        json.putDate("at", date, "yyyy-MM-dd HH:mm:ss");
                        // Any mismatch or exception counts as wrong, and the test expects none
                        // across all 8000 round trips (4 threads × 2000).
                        if (!date.equals(json.getDate("at", "yyyy-MM-dd HH:mm:ss"))) {
                            wrong.incrementAndGet();
                        }
                    } catch (Exception e) {
                        wrong.incrementAndGet();
                    }
                }
            });
            threads[t].start();
        }
        for (Thread thread : threads) {
            thread.join();
        }
        assertEquals(0, wrong.get());
    }
}
