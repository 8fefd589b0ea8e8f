package app.velvitra.update

/** Posted on the EventBus once the member list of [spaceId] was fetched and stored. */
class SpaceMemberListUpdateEvent(val spaceId: String)

/** Posted on the RxBus once the tombstone update count of [spaceId] was stored. */
class SpaceTombstoneUpdateCountUpdatedEvent(val spaceId: String)

/** Posted on the EventBus when the create-space limit could not be read. */
class GetCreateSpaceLimitFailEvent
