/*
 * Response body of a login, built on ApiResponse. It holds two nested holders, MetaData for the
 * token and NetworkData for per-network values, plus a UserEntity and a BigDecimal balance. Every
 * part is null until set, so a reader must check each one before using it.
 */
package sk.ixrenex.android.groupin.integration.model;

import java.math.BigDecimal;

/**
 * Answer to a login: the session token, the member, the network's settings for the member and
 * the points balance. The login screen caches these values one by one.
 */
public class LoginOutput extends ApiResponse {

    /**
     * Reaching the token takes two calls, getMetaData().getAuthToken(), and the first returns null
     * when the response held no metadata.
     */
    private MetaData metaData;
    /**
     * This is the same UserEntity type that member lists use, so it brings id, e-mail, login name,
     * profile and avatars.
     */
    private UserEntity userData;
    private NetworkData networkData;
    /**
     * BigDecimal keeps fractional point amounts exact. PointBalanceOutput carries the same kind of
     * value on its own.
     */
    private BigDecimal pointsBalance;

    public LoginOutput() {
    }

    public MetaData getMetaData() {
        return metaData;
    }

    public void setMetaData(MetaData metaData) {
        this.metaData = metaData;
    }

    public UserEntity getUserData() {
        return userData;
    }

    public void setUserData(UserEntity userData) {
        this.userData = userData;
    }

    public NetworkData getNetworkData() {
        return networkData;
    }

    public void setNetworkData(NetworkData networkData) {
        this.networkData = networkData;
    }

    public BigDecimal getPointsBalance() {
        return pointsBalance;
    }

    public void setPointsBalance(BigDecimal pointsBalance) {
        this.pointsBalance = pointsBalance;
    }

    /**
     * Session data: the token later requests carry.
     */
    public static class MetaData {

        /**
         * Plain string kept as received. Nothing here checks its format.
         */
        private String authToken;

        public MetaData() {
        }

        public String getAuthToken() {
            return authToken;
        }

        public void setAuthToken(String authToken) {
            this.authToken = authToken;
        }
    }

    /**
     * The network's settings for the member: upload bucket, role, URL slug and the points that
     * logins and shares earn.
     */
    public static class NetworkData {

        private String awsBucket;
        /**
         * Either ADMIN or PUBLIC, or null when the response leaves it out.
         */
        private Role userRole;
        private String urlSlug;
        /**
         * The four reward values are separate BigDecimals, each null until set, so code that adds
         * them together must handle a missing one.
         */
        private BigDecimal gamificationRewardLogin;
        private BigDecimal gamificationRewardShare;
        private BigDecimal gamificationRewardShareClick;
        /**
         * Held apart from gamificationRewardShareClick. Nothing here combines or compares the two.
         */
        private BigDecimal gamificationRewardShareClickNew;

        public NetworkData() {
        }

        public String getAwsBucket() {
            return awsBucket;
        }

        public void setAwsBucket(String awsBucket) {
            this.awsBucket = awsBucket;
        }

        public Role getUserRole() {
            return userRole;
        }

        public void setUserRole(Role userRole) {
            this.userRole = userRole;
        }

        public String getUrlSlug() {
            return urlSlug;
        }

        public void setUrlSlug(String urlSlug) {
            this.urlSlug = urlSlug;
        }

        public BigDecimal getGamificationRewardLogin() {
            return gamificationRewardLogin;
        }

        public void setGamificationRewardLogin(BigDecimal gamificationRewardLogin) {
            this.gamificationRewardLogin = gamificationRewardLogin;
        }

        public BigDecimal getGamificationRewardShare() {
            return gamificationRewardShare;
        }

        public void setGamificationRewardShare(BigDecimal gamificationRewardShare) {
            this.gamificationRewardShare = gamificationRewardShare;
        }

        public BigDecimal getGamificationRewardShareClick() {
            return gamificationRewardShareClick;
        }

        public void setGamificationRewardShareClick(BigDecimal gamificationRewardShareClick) {
            this.gamificationRewardShareClick = gamificationRewardShareClick;
        }

        public BigDecimal getGamificationRewardShareClickNew() {
            return gamificationRewardShareClickNew;
        }

        public void setGamificationRewardShareClickNew(BigDecimal gamificationRewardShareClickNew) {
            this.gamificationRewardShareClickNew = gamificationRewardShareClickNew;
        }
    }
}
