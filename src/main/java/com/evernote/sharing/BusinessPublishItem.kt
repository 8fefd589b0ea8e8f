/*
 * Holds the fixed values of the business-library publishing row in a sharing recipient list:
 * business name, published flag, business privilege, description, and whether publishing to the
 * business is allowed. Equality and hashing compare all five fields by value.
 */
package com.evernote.sharing

import com.evernote.edam.type.SharePrivilege

class BusinessPublishItem(private val businessName: String, private val isPublished: Boolean,
                             private val sharedPrivilegeLevel: SharePrivilege?,
                             private val notebookDesc: String?,
                             private val canPublishToBusiness: Boolean) : NewSharingPresenter.RecipientItem {

    fun getBusinessName(): String {
        return this.businessName
    }

    fun getNotebookDesc(): String? {
        return this.notebookDesc
    }

    /**
     * Returns Unit because no share record stands behind this row. Callers check for this type
     * with an is-check before they cast the item of other rows.
     */
    override fun getItem(): Any {
        return Unit
    }

    fun isPublished(): Boolean {
        return this.isPublished
    }

    fun canPublishToBusiness(): Boolean {
        return this.canPublishToBusiness
    }

    fun getSharedPrivilegeLevel(): SharePrivilege? {
        return this.sharedPrivilegeLevel
    }

    override fun getItemType(): Int {
        // Row type 1 separates this row from ShareRecipientItem, which reports 0.
        return 1
    }

    override fun toString(): String {
        return "BusinessPublishItem(businessName=$businessName, isPublished=$isPublished, sharedPrivilegeLevel=$sharedPrivilegeLevel, notebookDesc=$notebookDesc, canPublishToBusiness=$canPublishToBusiness)"
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is BusinessPublishItem) return false

        return businessName == other.businessName
                && isPublished == other.isPublished
                && sharedPrivilegeLevel == other.sharedPrivilegeLevel
                && notebookDesc == other.notebookDesc
                && canPublishToBusiness == other.canPublishToBusiness
    }

    /**
     * Combines the fields with a multiplier of 31, in the same order that equals compares them.
     * Booleans add 1 or 0, and a null privilege or description adds 0, so equal rows always hash
     * equally.
     */
    override fun hashCode(): Int {
        var result = businessName.hashCode()
        result = 31 * result + (if (isPublished) 1 else 0)
        result = 31 * result + (sharedPrivilegeLevel?.hashCode() ?: 0)
        result = 31 * result + (notebookDesc?.hashCode() ?: 0)
        result = 31 * result + (if (canPublishToBusiness) 1 else 0)
        return result
    }
}
