package sk.ixrenex.android.groupin.core.cache;

import nautilus.framework.mobile.android.core.cache.CacheKey;

/**
 * Keys under which the facades mark a request of one kind as in flight in the session cache.
 */
public enum ServiceCacheId implements CacheKey {
    COMMENT_ADD,
    COMMENT_LIST_NEWEST,
    COMMENT_LIST_OLDER,
    EVENT_LIST_NEWEST,
    EVENT_LIST_OLDER,
    EVENT_ATTENDANCE_LIST_NEWEST,
    EVENT_ATTENDANCE_LIST_OLDER,
    EVENT_ADD,
    EVENT_EDIT,
    EVENT_DELETE,
    GROUP_LIST,
    GROUP_ADD,
    GROUP_EDIT,
    GROUP_DELETE,
    GROUP_ACCESS,
    PREMIUM_POST_LIST_NEWEST,
    PREMIUM_POST_LIST_OLDER,
    PREMIUM_POST_ADD,
    POINTS_BALANCE,
    ITEM_BUY,
    POINT_BUY,
    POINT_OFFER,
    POST_LIST_NEWEST,
    POST_LIST_OLDER,
    POST_GET,
    POST_ADD,
    POST_DELETE,
    NETWORK_TAGS_LIST,
    RECOMMEND_APP,
    RECOMMEND_POST_HASH,
    RECOMMEND_POST,
    USER_LIST_NEWEST,
    USER_LIST_OLDER,
    USER_UPDATE,
    USER_CHANGE_PROFILE
}
