package ru.meltario;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

import ru.meltario.prefs.DBPrefs;

@RunWith(RobolectricTestRunner.class)
public class StorageTest {
    static class Note {
        private long dbId;
        private String name;
        private Integer serverId;
        private List<String> tags;
        private boolean done;
    }

    static class NotesDatabase extends DBPrefs {
        NotesDatabase() {
            super(RuntimeEnvironment.getApplication(), "notes", 1);
        }

        @Override
        public void onCreate() {
            super.onCreate();
            createTable(Note.class);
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

        Note read = db.selectOne(Note.class, "select * from class where serverId = ?", 7);
        assertEquals("Аптечка", read.name);
        assertEquals(Arrays.asList("a", "b"), read.tags);
        assertEquals(2, db.count(Note.class));

        read.done = true;
        db.update(read);
        assertEquals(true, db.getById(Note.class, read.dbId).done);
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
        assertEquals("Рим", new NotesDatabase().getString("city"));
        assertNull(db.getString("missing"));
    }
}
