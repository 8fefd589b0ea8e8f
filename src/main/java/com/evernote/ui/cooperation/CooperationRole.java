/*
 * Maps integer role codes to space roles, folding codes 2 and 4 into codes 3 and 5 both when a
 * role's code is read and when a code is looked up.
 */
package com.evernote.ui.cooperation;

public enum CooperationRole {
    ROLE_NONE(0),

    OWNER(1),
    MANAGER(2),
    MANAGER_CONTENT(3),
    MEMBER_READ_AND_WRITE(4),

    MEMBER_READ(5);

    private final int mRole;

    CooperationRole(int role) {
        mRole = role;
    }

    /**
     * Example: MANAGER gives 3 and MEMBER_READ_AND_WRITE gives 5, so they compare equal to
     * MANAGER_CONTENT and MEMBER_READ.
     */
    public int getRole() {
        if (mRole == 2 || mRole == 4) {
            return mRole + 1;
        }
        return mRole;
    }

    /**
     * Unknown codes, e.g. 9, return ROLE_NONE; codes 2 and 4 return MANAGER_CONTENT and
     * MEMBER_READ.
     */
    public static CooperationRole valueOf(int role) {
        for (final CooperationRole r : CooperationRole.values()) {
            if (r.mRole == role) {
                if (r == CooperationRole.MANAGER) {
                    return CooperationRole.MANAGER_CONTENT;
                }
                if (r == CooperationRole.MEMBER_READ_AND_WRITE) {
                    return CooperationRole.MEMBER_READ;
                }
                return r;
            }
        }
        return ROLE_NONE;
    }
}
