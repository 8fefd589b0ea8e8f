package app.velvitra.update

import space.data.SpaceItem

/**
 * Matches items whose space id is one of [spaceIds].
 */
internal class SpaceIdFilter(private val spaceIds: Array<String>)
    : (SpaceItem) -> Boolean
{
    override fun invoke(item: SpaceItem): Boolean 
    {
        // Exact string match; an item whose space id is not in the array is rejected.
        return spaceIds.contains(item.spaceId)
    }
}
