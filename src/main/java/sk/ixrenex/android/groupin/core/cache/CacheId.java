package sk.ixrenex.android.groupin.core.cache;

import nautilus.framework.mobile.android.core.cache.CacheKey;

/**
 * Keys of the values the app keeps in the persistent caches. The persistent cache stores rows
 * under {@link #toString()}, i.e. the constant's name.
 */
public enum CacheId implements CacheKey {
    AUTH_TOKEN,
    AWS_BUCKET,
    DEVICE_UID,
    GAMIFICATION_REWARD_LOGIN,
    GAMIFICATION_REWARD_SHARE,
    GAMIFICATION_REWARD_SHARE_CLICK,
    GAMIFICATION_REWARD_SHARE_CLICK_NEW,
    GCM_REGISTRATION_ID,
    LAST_EVENT_ATTENDANCE_LIST_CHECKSUM,
    LAST_EVENT_LIST_CHECKSUM,
    LAST_POST_LIST_CHECKSUM,
    LAST_PREMIUM_POST_LIST_CHECKSUM,
    LAST_USER_LIST_CHECKSUM,
    NETWORK_URL_SLUG,
    POINTS_BALANCE,
    ROLE,
    USER,
    USER_LOGIN_EMAIL,
    USER_LOGIN_PASSWORD,
    USER_LOGIN_TYPE
}
