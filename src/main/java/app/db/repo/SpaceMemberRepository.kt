/*
 * Manages co-space member rows: it reads one member's role, lists a space's members by join time,
 * and deletes every member except the signed-in user. It reuses the base class's deletes and
 * ownership hook. Rows are keyed by user_id together with space_id, and space_id serves as the
 * parent column.
 */
package app.db.repo

import android.database.Cursor
import android.text.TextUtils
import app.velvitra.model.VelviTraMember
import app.market.CursorUtils
import com.evernote.publicinterface.NoteProviderUris
import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe
import io.reactivex.functions.Function
import java.util.ArrayList
import java.util.Collections

/**
 * Repository for the members of co-spaces.
 */
class SpaceMemberRepository
    : BaseRepository<VelviTraMember>(NoteProviderUris.VelvitraMembers.velvitraMembers) {

    // The base class's deleteByKey and setActiveByGuid match on this column, so they act on every
    // member of a space.
    override val parentKeyColumn: String
        get() = "space_id"

    // Any key array bound to this clause must list the user id before the space id, matching the
    // order of the two placeholders.
    override val keyClause: String
        get() = "user_id=? AND space_id=?"

    @JvmOverloads
    fun getRole(spaceId: String?, userId: String? = account.userId.toString()): Observable<Int> {
        // TextUtils.isEmpty covers both null and "", so a missing id yields -1 without a query,
        // the same value RoleLoader emits when no row matches.
        return if (!TextUtils.isEmpty(spaceId) && !TextUtils.isEmpty(userId))
            Observable.create<Int>(RoleLoader(spaceId, this, userId))
        else
            Observable.just<Int>(-1)
    }

    // Ownership means the guid equals the signed-in user's id as a string. A null guid compares
    // unequal, so saveItem deletes an inactive member saved with it.
    public override fun isOwner(guid: String?): Observable<Boolean> {
        return Observable.just(TextUtils.equals(account.userId.toString(), guid))
    }

    /**
     * Loads all members of a space, ordered by join time.
     */
    internal class SpaceMemberListLoader constructor(
            private val spaceId: String,
            private val repository: SpaceMemberRepository) : ObservableOnSubscribe<List<VelviTraMember>> {

        @Throws(Exception::class)
        override fun subscribe(d: ObservableEmitter<List<VelviTraMember>>) {
            val list = ArrayList<VelviTraMember>()

            var cursor: Cursor? = null

            try {
                cursor = repository.account.notebookProvider.query(
                        repository.contentUri, null,
                        "space_id=?", arrayOf(spaceId), null)

                if (cursor != null) {
                    // Each row is built from its named columns, and is_active is read as an int
                    // and turned into a Boolean through CursorUtils.
                    while (cursor.moveToNext()) {
                        list.add(VelviTraMember(
                                cursor.getString(cursor.getColumnIndex("user_id")),
                                cursor.getString(cursor.getColumnIndex("space_id")),
                                cursor.getString(cursor.getColumnIndex("avatar_url")),
                                cursor.getString(cursor.getColumnIndex("user_name")),
                                cursor.getInt(cursor.getColumnIndex("role")),
                                cursor.getLong(cursor.getColumnIndex("join_time")),
                                CursorUtils.toBoolean(cursor.getInt(cursor.getColumnIndex("is_active")))))
                    }
                }

                // A failure during reading or sorting is reported through onError.
                if (list.size > 1) {
                    // Sort by join time ascending
                    Collections.sort(list, MemberComparator())
                }
            } catch (e: Exception) {
                d.onError(e)
                // Returning here keeps onNext and onComplete from following onError, while finally
                // still closes the cursor.
                return
            } finally {
                cursor?.close()
            }

            d.onNext(list)
            d.onComplete()
        }

        /**
         * Orders by joinTime through compareValues, so a join time of 100 sorts before 250. Equal
         * times keep their read order because Collections.sort is stable.
         */
        internal class MemberComparator : Comparator<VelviTraMember> {
            override fun compare(m1: VelviTraMember, m2: VelviTraMember): Int {
                return compareValues(m1.joinTime, m2.joinTime)
            }
        }
    }

    fun listMembersBySpaceId(spaceId: String?): Observable<List<VelviTraMember>> {
        return if (spaceId != null)
            Observable.create<List<VelviTraMember>>(SpaceMemberListLoader(spaceId, this))
        else
            Observable.just(emptyList<VelviTraMember>())
    }

    // Loads the space's members, drops the signed-in user and deletes the rest through deleteAll.
    // A null spaceId emits true without touching the table.
    fun deleteOtherMembers(spaceId: String?): Observable<Boolean> {
        return if (spaceId != null)
            listMembersBySpaceId(spaceId)
                    .map(object : Function<List<VelviTraMember>, List<VelviTraMember>> {
                        @Throws(Exception::class)
                        override fun apply(list: List<VelviTraMember>): List<VelviTraMember> {
                            val others = ArrayList<VelviTraMember>()

                            for (member in list) {
                                // The ids are compared as strings, so a member whose userId is
                                // null stays in the delete list.
                                if (!TextUtils.equals(member.userId, account.userId.toString())) {
                                    others.add(member)
                                }
                            }

                            return others
                        }
                    })
                    .flatMap(object : Function<List<VelviTraMember>, Observable<Boolean>> {
                        @Throws(Exception::class)
                        override fun apply(members: List<VelviTraMember>): Observable<Boolean> {
                            // deleteAll emits one result per member, or a single true when none
                            // remain, and it maps errors to false.
                            return this@SpaceMemberRepository.deleteAll(members)
                        }
                    }, false, Integer.MAX_VALUE)
        else
            Observable.just(true)
    }
}
