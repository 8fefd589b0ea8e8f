/*
 * Writes one space notebook and one space note into their tables in an in-memory SQLite database,
 * using each model's toContentValues. It reads each back with fromCursor and expects an equal
 * object, so the models' columns and the tables' schema must stay in step. It also checks that
 * creating the note table at version 129 is refused.
 */
package app.space.schema;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.velvitra.model.VelviTraNote;
import app.velvitra.model.VelviTraNotebook;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SpaceSchemaTest {

    @Test
    public void spaceRowsReadBackAsTheModelsWroteThem() {
        // A null path gives an in-memory database, so nothing carries over between tests.
        SQLiteDatabase db = SQLiteDatabase.create(null);
        NotebookTable.INSTANCE.createNotebookTable(db);
        NoteTable.INSTANCE.createNoteTable(db);

        VelviTraNotebook notebook = new VelviTraNotebook("nb1", "Plans", "s1", "u1", "u2", 10L, 20L, true, false);
        VelviTraNote note = new VelviTraNote("n1", "nb1", "s1", false, 2, true);
        db.insertOrThrow("co_space_notebook", null, notebook.toContentValues());
        db.insertOrThrow("co_space_note", null, note.toContentValues());

        try (Cursor c = db.rawQuery("SELECT * FROM co_space_notebook", null)) {
            // Each table holds only the one row inserted, so the first row is that one.
            c.moveToFirst();
            assertEquals(notebook, VelviTraNotebook.Companion.fromCursor(c));
        }
        try (Cursor c = db.rawQuery("SELECT * FROM co_space_note", null)) {
            c.moveToFirst();
            assertEquals(note, VelviTraNote.Companion.fromCursor(c));
        }
    }

    @Test
    public void versionsBeforeTheSpaceTablesAreRefused() {
        SQLiteDatabase db = SQLiteDatabase.create(null);
        // Any RuntimeException, or a subclass of it, satisfies assertThrows.
        assertThrows(RuntimeException.class, () -> NoteTable.INSTANCE.createNoteTableAtVersion(db, 129));
    }
}
