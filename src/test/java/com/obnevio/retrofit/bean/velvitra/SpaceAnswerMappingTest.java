/*
 * Parses server JSON for spaces, notebooks, notes and members with Gson into the bean classes.
 * Each companion's converter turns them into the space models, and the tests check the column
 * values from toContentValues. They also pin the defaults for limits the JSON leaves out, and that
 * a member lacking profileInfo makes the conversion throw.
 */
package com.obnevio.retrofit.bean.velvitra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

import android.content.ContentValues;

import app.velvitra.model.VelviTra;
import app.velvitra.model.VelviTraMember;
import app.velvitra.model.VelviTraNote;
import app.velvitra.model.VelviTraNotebook;
import com.google.gson.Gson;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The space answers of the server, read by Gson, become the rows the space tables store. */
@RunWith(RobolectricTestRunner.class)
public class SpaceAnswerMappingTest {

    @Test
    public void spaceListBecomesSpaceRows() {
        SpaceBean bean = new Gson().fromJson("{\"commonResponse\":{\"status\":0},\"space\":[{"
                + "\"guid\":\"s1\",\"name\":\"Team\",\"joinPermission\":1,\"ownerId\":\"7\","
                + "\"createUser\":{\"nickName\":\"Ann\"},\"updateUserId\":42,\"createTs\":10,\"updateTs\":20,"
                + "\"isSharing\":true,\"noteCount\":3,\"isActive\":true,\"shardId\":\"s9\"}]}", SpaceBean.class);

        // Converts every entry of the space array; one entry in the JSON gives one model.
        ArrayList<VelviTra> spaces = SpaceBean.Companion.toVelviTraList(bean);

        assertEquals(1, spaces.size());
        ContentValues row = spaces.get(0).toContentValues();
        assertEquals("s1", row.getAsString("guid"));
        assertEquals("Team", row.getAsString("name"));
        // ownerId and createUser's nickName fill the two owner columns.
        assertEquals("7", row.getAsString("owner_user_id"));
        assertEquals("Ann", row.getAsString("owner_user_name"));
        // The numeric updateUserId 42 is stored as the string "42".
        assertEquals("42", row.getAsString("update_user_id"));
        // No update user in the answer: the name is stored empty.
        assertEquals("", row.getAsString("update_user_name"));
        assertEquals(Long.valueOf(10), row.getAsLong("create_time"));
        // The boolean isSharing true is stored as the integer 1.
        assertEquals(Integer.valueOf(1), row.getAsInteger("is_sharing"));
        assertEquals("s9", row.getAsString("shardId"));
        // Limits the answer leaves out keep their defaults.
        assertEquals(250, bean.getNotebookLimit());
        assertEquals(Integer.valueOf(-1), bean.getMonolithUsn());
    }

    @Test
    public void spaceDataBecomesNotebookNoteAndMemberRows() {
        UpdateDataBean bean = new Gson().fromJson("{\"commonResponse\":{\"status\":0},"
                + "\"notebooks\":[{\"guid\":\"b1\",\"name\":\"Plans\",\"spaceId\":\"s1\",\"hasOuter\":false,\"isActive\":true}],"
                + "\"notes\":[{\"guid\":\"n1\",\"notebookId\":\"b1\",\"spaceId\":\"s1\",\"hasOuterUser\":true,\"outerUserCount\":2,\"isActive\":false}],"
                + "\"members\":[{\"userId\":\"u1\",\"spaceId\":\"s1\",\"role\":2,\"joinTime\":5,\"isActive\":true,"
                + "\"profileInfo\":{\"iconUrl\":\"http://i/a.png\",\"nickName\":\"Bo\"}}]}", UpdateDataBean.class);

        // Each list is converted by its own companion, taken from the matching field of the one
        // parsed answer.
        VelviTraNotebook notebook = NoteBookListBean.Companion.toVelviTraNoteBookList(bean.getNotebooks()).get(0);
        ContentValues notebookRow = notebook.toContentValues();
        assertEquals("Plans", notebookRow.getAsString("name"));
        // hasOuter false is stored as the integer 0.
        assertEquals(Integer.valueOf(0), notebookRow.getAsInteger("has_outer"));
        // isActive true on the notebook gives a tombstone of false.
        assertFalse(notebook.getTombstone());

        ContentValues noteRow = NotesMetadataListBean.Companion.toVelviTraNote(bean.getNotes()).get(0).toContentValues();
        assertEquals("b1", noteRow.getAsString("space_notebook_guid"));
        assertEquals(Integer.valueOf(2), noteRow.getAsInteger("outer_user_count"));
        // isActive false on the note is stored as 0 in is_active.
        assertEquals(Integer.valueOf(0), noteRow.getAsInteger("is_active"));

        ContentValues memberRow = MemberListBean.Companion.toCoSpacceMember(bean.getMembers()).get(0).toContentValues();
        // profileInfo's iconUrl and nickName fill avatar_url and user_name.
        assertEquals("http://i/a.png", memberRow.getAsString("avatar_url"));
        assertEquals("Bo", memberRow.getAsString("user_name"));
        assertEquals(Integer.valueOf(2), memberRow.getAsInteger("role"));
    }

    @Test
    public void memberWithoutProfileStopsTheConversion() {
        // The member has no profileInfo, so Gson leaves that field null.
        MemberListBean bean = new Gson().fromJson(
                "{\"members\":[{\"userId\":\"u1\",\"spaceId\":\"s1\"}]}", MemberListBean.class);
        try {
            // The converter must throw NullPointerException on the null profileInfo; returning
            // normally fails the test.
            MemberListBean.Companion.toCoSpacceMember(bean.getMembers());
            fail("a member without profile info is converted");
        } catch (NullPointerException expected) {
        }
    }
}
