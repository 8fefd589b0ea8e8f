/*
 * Lists resource data types by integer codes 0 through 4, which can be resolved back to constants.
 */
package com.evernote.android.room.types.note

enum class ResourceDataType(val value: Int) {
    NONE(0),
    IMAGE(1),
    ALTERNATE_DATA(2),
    ALTERNATE_DATA_LARGE(3),
    DOCUMENT_SEARCH_STRING(4);

    companion object {

        private val lookup = ResourceDataType.values().associateBy(ResourceDataType::value)
        /**
         * Returns null when value is null or matches no code, e.g. 5.
         */
        fun findByValue(value: Int?): ResourceDataType? {
            return value?.let { lookup[it] }
        }

    }
}
