/*
 * Keeps the whole network's state in maps keyed by id and answers each call by checking the
 * request against that state, changing it and passing the result to the Retrofit callback, or
 * throwing ApiError instead. One counter, lastId, numbers members, posts, comments, events, groups
 * and PDF attachments alike, so no two objects of any kind share an id and a newer object always
 * has a higher id. The event, group and member helpers throw a 404 ApiError for an unknown id, and
 * post also throws one for an unknown post and checks group access. Many calls outside the auth
 * group read me, so signIn must succeed before them. Event, group and user lists come from the
 * insertion-ordered maps reversed and then cut to a page, and each checksum is taken over the page
 * as ApiServer.MAPPER serializes it.
 */
package sk.ixrenex.android.groupin.stub.api;

import java.math.BigDecimal;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.threeten.bp.LocalDate;
import org.threeten.bp.ZoneOffset;
import org.threeten.bp.ZonedDateTime;

import retrofit.Callback;

import sk.ixrenex.android.groupin.integration.model.AccessTokenInput;
import sk.ixrenex.android.groupin.integration.model.ApiResponse;
import sk.ixrenex.android.groupin.integration.model.ChangeUserProfileInput;
import sk.ixrenex.android.groupin.integration.model.ChangeUserProfileOutput;
import sk.ixrenex.android.groupin.integration.model.CommentInfo;
import sk.ixrenex.android.groupin.integration.model.CommentInput;
import sk.ixrenex.android.groupin.integration.model.CommentList;
import sk.ixrenex.android.groupin.integration.model.EventAttendanceInfo;
import sk.ixrenex.android.groupin.integration.model.EventAttendanceInput;
import sk.ixrenex.android.groupin.integration.model.EventAttendanceItem;
import sk.ixrenex.android.groupin.integration.model.EventAttendanceList;
import sk.ixrenex.android.groupin.integration.model.EventAttendanceType;
import sk.ixrenex.android.groupin.integration.model.EventInfo;
import sk.ixrenex.android.groupin.integration.model.EventInput;
import sk.ixrenex.android.groupin.integration.model.EventList;
import sk.ixrenex.android.groupin.integration.model.GroupAccessType;
import sk.ixrenex.android.groupin.integration.model.GroupInfo;
import sk.ixrenex.android.groupin.integration.model.GroupInput;
import sk.ixrenex.android.groupin.integration.model.GroupList;
import sk.ixrenex.android.groupin.integration.model.ItemBuyInput;
import sk.ixrenex.android.groupin.integration.model.LoginInput;
import sk.ixrenex.android.groupin.integration.model.LoginOutput;
import sk.ixrenex.android.groupin.integration.model.LoginType;
import sk.ixrenex.android.groupin.integration.model.NetworkUserInfo;
import sk.ixrenex.android.groupin.integration.model.PasswordLoginInput;
import sk.ixrenex.android.groupin.integration.model.PointBalanceOutput;
import sk.ixrenex.android.groupin.integration.model.PointBuyInput;
import sk.ixrenex.android.groupin.integration.model.PointBuyOutput;
import sk.ixrenex.android.groupin.integration.model.PointOfferInfo;
import sk.ixrenex.android.groupin.integration.model.PointOfferOutput;
import sk.ixrenex.android.groupin.integration.model.PostAudioEntity;
import sk.ixrenex.android.groupin.integration.model.PostImageEntity;
import sk.ixrenex.android.groupin.integration.model.PostInfo;
import sk.ixrenex.android.groupin.integration.model.PostInput;
import sk.ixrenex.android.groupin.integration.model.PostList;
import sk.ixrenex.android.groupin.integration.model.PostPdfEntity;
import sk.ixrenex.android.groupin.integration.model.PostVideoEntity;
import sk.ixrenex.android.groupin.integration.model.RecommendAppInput;
import sk.ixrenex.android.groupin.integration.model.RecommendOutput;
import sk.ixrenex.android.groupin.integration.model.RecommendPostHashOutput;
import sk.ixrenex.android.groupin.integration.model.RecommendPostInput;
import sk.ixrenex.android.groupin.integration.model.RegisterInput;
import sk.ixrenex.android.groupin.integration.model.RequestPasswordChangeInput;
import sk.ixrenex.android.groupin.integration.model.Role;
import sk.ixrenex.android.groupin.integration.model.SocialPayload;
import sk.ixrenex.android.groupin.integration.model.TagEntity;
import sk.ixrenex.android.groupin.integration.model.TagsOutputDTO;
import sk.ixrenex.android.groupin.integration.model.UserAccess;
import sk.ixrenex.android.groupin.integration.model.UserEntity;
import sk.ixrenex.android.groupin.integration.model.UserLightList;
import sk.ixrenex.android.groupin.integration.model.UserList;
import sk.ixrenex.android.groupin.integration.model.UserProfileEntity;
import sk.ixrenex.android.groupin.integration.model.UserUpdateInput;
import sk.ixrenex.android.groupin.integration.service.retrofit.AuthRetrofitService;
import sk.ixrenex.android.groupin.integration.service.retrofit.CommentRetrofitService;
import sk.ixrenex.android.groupin.integration.service.retrofit.EventRetrofitService;
import sk.ixrenex.android.groupin.integration.service.retrofit.GroupRetrofitService;
import sk.ixrenex.android.groupin.integration.service.retrofit.PointRetrofitService;
import sk.ixrenex.android.groupin.integration.service.retrofit.PostRetrofitService;
import sk.ixrenex.android.groupin.integration.service.retrofit.RecommendationRetrofitService;
import sk.ixrenex.android.groupin.integration.service.retrofit.UserRetrofitService;

/**
 * Stands in for the social network behind the REST API: network 221 with its own data (URL slug, S3 bucket,
 * gamification rewards, tags, point offers), and in memory whatever is made through the API: members and their
 * tokens, posts, comments, events with attendance, groups ("premium" packages) with their access, points and
 * recommendation hashes. Points come from the gamification rewards only: the login reward once a day and the share
 * reward once per member and post; a store purchase is never credited, as verifying it with the store cannot be had.
 * It implements the app's eight Retrofit interfaces; {@link ApiServer} calls one method per
 * request, one at a time, with {@link #me} set to the member whose token came with it. Each answer is computed
 * from what is held here; a refusal is thrown as an {@link ApiError} carrying the HTTP status and the status
 * string the app reads. Lists go newest first, by offset and limit, and carry a checksum of the page; when the
 * request's checksum equals it, the list itself is left out.
 */
class ApiNetwork implements AuthRetrofitService, CommentRetrofitService, EventRetrofitService,
        GroupRetrofitService, PointRetrofitService, PostRetrofitService, RecommendationRetrofitService,
        UserRetrofitService {

    static final String SUCCESS = "SUCCESS";
    static final int NETWORK_ID = 221;
    static final String URL_SLUG = "network221";
    static final String AWS_BUCKET = "network221-media";
    static final String CURRENCY = "EUR";
    static final BigDecimal REWARD_LOGIN = new BigDecimal(5);
    static final BigDecimal REWARD_SHARE = new BigDecimal(10);
    static final BigDecimal REWARD_SHARE_CLICK = new BigDecimal(1);
    static final BigDecimal REWARD_SHARE_CLICK_NEW = new BigDecimal(2);

    private final List<TagEntity> tags = Arrays.asList(tag(1, "news"), tag(2, "sport"), tag(3, "culture"));
    private final List<PointOfferInfo> offers = Arrays.asList(offer(1, 100, "0.99"), offer(2, 550, "4.99"),
            offer(3, 1200, "9.99"));

    private final Map<Integer, Member> members = new LinkedHashMap<>();
    private final Map<String, Member> tokens = new HashMap<>();
    private final Map<Integer, Post> posts = new LinkedHashMap<>();
    private final Map<Integer, Event> events = new LinkedHashMap<>();
    private final Map<Integer, Group> groups = new LinkedHashMap<>();
    private final Map<String, String> recommendationHashes = new HashMap<>();
    /** The member and post pairs ("member/post") whose share was rewarded. */
    private final Set<String> rewardedShares = new HashSet<>();
    /** The posts added with the e-mail notification on, whose readers the network told by e-mail. */
    final List<Integer> emailedPosts = new ArrayList<>();
    private int lastId;

    /** The member whose token came with the current request; null on the auth calls. */
    private Member me;

    /**
     * Sets the caller of the next call from its auth token; false when the token is unknown or its member deleted.
     */
    boolean signIn(String authToken) {
        me = tokens.get(authToken);
        if (me != null && me.deleted) {
            me = null;
        }
        return me != null;
    }

    String newAccessToken(int groupId) {
        final String token = UUID.randomUUID().toString().substring(0, 8);
        group(groupId).tokens.add(token);
        return token;
    }

    // ---- AuthRetrofitService

    @Override
    public void register(RegisterInput input, Callback<Void> callback) {
        if (find(input.getUsername()) != null || find(input.getEmail()) != null) {
            throw new ApiError(409, "ERROR_ALREADY_EXISTS");
        }
        newMember(input.getEmail(), input.getUsername()).passwordHash = input.getPasswordHash();
        callback.success(null, null);
    }

    @Override
    public void passwordLogin(PasswordLoginInput input, Callback<LoginOutput> callback) {
        network(input.getNetworkId());
        final Member member = find(input.getUsername());
        if (member != null && member.passwordHash == null) {
            throw new ApiError(400, "ERROR_PASSWORD_LOGIN_NOT_ACTIVATED");
        }
        if (member == null || !member.passwordHash.equals(input.getPasswordHash())) {
            throw new ApiError(400, "ERROR_EMAIL_OR_PASSWORD_INCORRECT");
        }
        callback.success(login(member), null);
    }

    /**
     * The provider's token is taken as given; the member is found by the provider's id, else by e-mail, else made.
     * A new Facebook member without an e-mail is refused, as Facebook then gave none.
     */
    @Override
    public void login(LoginInput input, Callback<LoginOutput> callback) {
        network(input.getNetworkId());
        final SocialPayload payload = input.getSocialPayload();
        Member member = first(members.values(), m -> !m.deleted
                && payload.getIdentificator().equals(m.providerIds.get(input.getLoginType())));
        if (member == null && input.getLoginType() == LoginType.FACEBOOK && StringUtils.isBlank(payload.getEmail())) {
            throw new ApiError(400, "ERROR_FACEBOOK_DID_NOT_RETURN_EMAIL");
        }
        if (member == null) {
            member = find(payload.getEmail());
        }
        if (member == null) {
            member = newMember(payload.getEmail(), payload.getEmail() != null ? payload.getEmail() : payload.getIdentificator());
        }
        member.providerIds.put(input.getLoginType(), payload.getIdentificator());
        callback.success(login(member), null);
    }

    @Override
    public void requestPasswordChange(RequestPasswordChangeInput input, Callback<Void> callback) {
        if (find(input.getEmail()) == null) {
            throw new ApiError(404, "ERROR_NOT_FOUND");
        }
        callback.success(null, null);
    }

    // ---- PostRetrofitService

    @Override
    public void listNetworkPosts(int networkId, int offset, int limit, String checksum, Callback<PostList> callback) {
        network(networkId);
        callback.success(postList(null, offset, limit, checksum), null);
    }

    @Override
    public void listNetworkTags(int networkId, Callback<TagsOutputDTO> callback) {
        network(networkId);
        callback.success(new TagsOutputDTO(new ArrayList<>(tags)), null);
    }

    @Override
    public void get(int postId, Callback<PostInfo> callback) {
        callback.success(post(postId).info, null);
    }

    @Override
    public void add(int networkId, PostInput input, Callback<PostInfo> callback) {
        network(networkId);
        callback.success(addPost(input, null), null);
    }

    @Override
    public void delete(int postId, Callback<ApiResponse> callback) {
        requireAdmin();
        posts.remove(post(postId).info.getPostId());
        callback.success(new ApiResponse(), null);
    }

    // ---- CommentRetrofitService

    @Override
    public void add(int postId, CommentInput input, Callback<CommentInfo> callback) {
        final Post post = post(postId);
        final CommentInfo comment = status(new CommentInfo(), SUCCESS);
        comment.setCommentId(++lastId);
        comment.setAddedTimestamp(now());
        comment.setCommentContent(input.getComment());
        comment.setUser(me.user);
        post.comments.add(0, comment);
        post.info.setTotalCommentsCount(post.comments.size());
        callback.success(comment, null);
    }

    /** Comment lists carry no checksum (the app's CommentList has none). */
    @Override
    public void list(int postId, int offset, int limit, String checksum, Callback<CommentList> callback) {
        final CommentList list = new CommentList();
        list.setCommentList(page(post(postId).comments, offset, limit));
        callback.success(list, null);
    }

    // ---- EventRetrofitService

    @Override
    public void listEvents(int networkId, int offset, int limit, String checksum, Callback<EventList> callback) {
        network(networkId);
        final List<EventInfo> page = page(newestFirst(events.values(), this::eventInfo), offset, limit);
        final EventList list = new EventList();
        list.setChecksum(checksum(page));
        list.setEventList(list.getChecksum().equals(checksum) ? null : page);
        callback.success(list, null);
    }

    @Override
    public void listEventAttendance(int eventId, int offset, int limit, String checksum,
                                    Callback<EventAttendanceList> callback) {
        final List<EventAttendanceItem> items = new ArrayList<>();
        event(eventId).attendance.forEach((memberId, type) -> {
            if (type == EventAttendanceType.ATTENDING) {
                items.add(0, new EventAttendanceItem(type, members.get(memberId).user));
            }
        });
        final List<EventAttendanceItem> page = page(items, offset, limit);
        final EventAttendanceList list = new EventAttendanceList();
        list.setChecksum(checksum(page));
        list.setEventAttendanceListItems(list.getChecksum().equals(checksum) ? null : page);
        callback.success(list, null);
    }

    /**
     * A member beyond the event's maximum count is answered ERROR_MAX_ATTENDING_USERS in an HTTP 200 body, which is
     * where the app reads it.
     */
    @Override
    public void setEventAttendance(int eventId, EventAttendanceInput input, Callback<EventInfo> callback) {
        final Event event = event(eventId);
        final Integer max = event.info.getMaxCount();
        if (input.getAttendanceType() == EventAttendanceType.ATTENDING && max != null && max > 0
                && event.count(EventAttendanceType.ATTENDING, me.user.getId()) >= max) {
            final EventInfo refused = ApiServer.MAPPER.convertValue(eventInfo(event), EventInfo.class);
            throw new ApiError(200, status(refused, "ERROR_MAX_ATTENDING_USERS"));
        }
        event.attendance.remove(me.user.getId());
        event.attendance.put(me.user.getId(), input.getAttendanceType());
        callback.success(eventInfo(event), null);
    }

    @Override
    public void addEvent(int networkId, EventInput input, Callback<EventInfo> callback) {
        network(networkId);
        requireAdmin();
        final Event event = new Event(status(new EventInfo(), SUCCESS));
        event.info.setEventId(++lastId);
        events.put(lastId, event);
        callback.success(eventInfo(fill(event, input)), null);
    }

    @Override
    public void editEvent(int eventId, EventInput input, Callback<EventInfo> callback) {
        requireAdmin();
        callback.success(eventInfo(fill(event(eventId), input)), null);
    }

    @Override
    public void deleteEvent(int eventId, Callback<ApiResponse> callback) {
        requireAdmin();
        events.remove(event(eventId).info.getEventId());
        callback.success(new ApiResponse(), null);
    }

    // ---- GroupRetrofitService

    @Override
    public void list(int networkId, Callback<GroupList> callback) {
        network(networkId);
        final GroupList list = new GroupList();
        list.setGroupList(newestFirst(groups.values(), this::groupInfo));
        callback.success(list, null);
    }

    @Override
    public void listPosts(int groupId, int offset, int limit, String checksum, Callback<PostList> callback) {
        requireAccess(group(groupId));
        callback.success(postList(groupId, offset, limit, checksum), null);
    }

    @Override
    public void addGroup(int networkId, GroupInput input, Callback<GroupInfo> callback) {
        network(networkId);
        requireAdmin();
        final Group group = new Group(status(new GroupInfo(), SUCCESS));
        group.info.setGroupId(++lastId);
        group.info.setCreated(now());
        group.info.setUser(me.user);
        groups.put(lastId, group);
        callback.success(groupInfo(fill(group, input)), null);
    }

    @Override
    public void editGroup(int groupId, GroupInput input, Callback<GroupInfo> callback) {
        requireAdmin();
        callback.success(groupInfo(fill(group(groupId), input)), null);
    }

    @Override
    public void deleteGroup(int groupId, Callback<ApiResponse> callback) {
        requireAdmin();
        groups.remove(group(groupId).info.getGroupId());
        posts.values().removeIf(post -> Objects.equals(post.groupId, groupId));
        callback.success(new ApiResponse(), null);
    }

    /** Opens the group with one of its one-time tokens, which is used up. */
    @Override
    public void accessGroup(int groupId, AccessTokenInput input, Callback<ApiResponse> callback) {
        final Group group = group(groupId);
        if (input.getAccessType() != UserAccess.OTP || !group.tokens.remove(input.getToken())) {
            throw new ApiError(400, "ERROR_INVALID_TOKEN");
        }
        group.access.put(me.user.getId(), UserAccess.OTP);
        callback.success(new ApiResponse(), null);
    }

    @Override
    public void addPremiumPost(int groupId, PostInput input, Callback<PostInfo> callback) {
        callback.success(addPost(input, group(groupId).info.getGroupId()), null);
    }

    // ---- PointRetrofitService

    @Override
    public void pointsBalance(int networkId, Callback<PointBalanceOutput> callback) {
        network(networkId);
        final PointBalanceOutput output = new PointBalanceOutput();
        output.setPointsBalance(me.points);
        callback.success(output, null);
    }

    @Override
    public void pointRates(int networkId, Callback<PointOfferOutput> callback) {
        network(networkId);
        final PointOfferOutput output = new PointOfferOutput();
        output.setPointOffers(new ArrayList<>(offers));
        callback.success(output, null);
    }

    /**
     * Refuses every purchase: the network would credit one only once the store has verified it, which cannot be had
     * here.
     */
    @Override
    public void buyPoints(int networkId, PointBuyInput input, Callback<PointBuyOutput> callback) {
        network(networkId);
        throw new ApiError(400, "ERROR_INVALID_PURCHASE");
    }

    /** Buys a group for its PAYMENT price in points. */
    @Override
    public void buyItem(int networkId, ItemBuyInput input, Callback<ApiResponse> callback) {
        network(networkId);
        final Group group = group(input.getItemId());
        final GroupAccessType payment = first(group.info.getGroupAccess(), a -> a.getName() == UserAccess.PAYMENT);
        if (payment == null) {
            throw new ApiError(400, "ERROR_NOT_FOR_SALE");
        }
        if (me.points.compareTo(payment.getPrice()) < 0) {
            throw new ApiError(400, "ERROR_NOT_ENOUGH_POINTS");
        }
        me.points = me.points.subtract(payment.getPrice());
        group.access.put(me.user.getId(), UserAccess.PAYMENT);
        callback.success(new ApiResponse(), null);
    }

    // ---- RecommendationRetrofitService

    @Override
    public void recommendApp(int networkId, RecommendAppInput input, Callback<RecommendOutput> callback) {
        network(networkId);
        member(input.getUserId());
        callback.success(new RecommendOutput(), null);
    }

    /** The same member and post always get the same hash, and no two pairs share one. */
    @Override
    public void getPostRecommendationHash(Integer postId, Callback<RecommendPostHashOutput> callback) {
        post(postId);
        final RecommendPostHashOutput output = new RecommendPostHashOutput();
        output.setUniqueHash(recommendationHashes.computeIfAbsent(me.user.getId() + "/" + postId,
                key -> UUID.randomUUID().toString().replace("-", "")));
        callback.success(output, null);
    }

    /** Records the member's share of the post; the first share of each post earns the share reward. */
    @Override
    public void recommendPost(RecommendPostInput input, Callback<RecommendOutput> callback) {
        post(input.getPostId());
        if (rewardedShares.add(me.user.getId() + "/" + input.getPostId())) {
            me.points = me.points.add(REWARD_SHARE);
        }
        callback.success(new RecommendOutput(), null);
    }

    // ---- UserRetrofitService

    @Override
    public void listUsers(int networkId, int offset, int limit, String checksum, Callback<UserList> callback) {
        network(networkId);
        final List<NetworkUserInfo> page = page(newestFirst(active(m -> true), m -> new NetworkUserInfo(m.role, m.user)),
                offset, limit);
        final UserList list = new UserList();
        list.setChecksum(checksum(page));
        list.setUserList(list.getChecksum().equals(checksum) ? null : page);
        callback.success(list, null);
    }

    /** Members whose login name, nickname or e-mail contains the query, ignoring case. */
    @Override
    public void searchUsers(int networkId, int offset, int limit, String query, Callback<UserLightList> callback) {
        network(networkId);
        final List<Member> found = active(m -> StringUtils.containsIgnoreCase(m.user.getLoginName(), query)
                || StringUtils.containsIgnoreCase(m.user.getUserProfile().getNickname(), query)
                || StringUtils.containsIgnoreCase(m.user.getEmail(), query));
        final UserLightList list = new UserLightList();
        list.setUserList(page(newestFirst(found, m -> m.user), offset, limit));
        callback.success(list, null);
    }

    @Override
    public void updateUser(int userId, int networkId, UserUpdateInput input, Callback<ApiResponse> callback) {
        network(networkId);
        requireAdmin();
        final Member member = member(userId);
        member.deleted = input.getDeleted() == 1;
        if (input.getRole() != null) {
            member.role = input.getRole();
        }
        callback.success(new ApiResponse(), null);
    }

    @Override
    public void changeProfile(ChangeUserProfileInput input, Callback<ChangeUserProfileOutput> callback) {
        final UserProfileEntity profile = me.user.getUserProfile();
        profile.setNickname(input.getNickname());
        profile.setAbout(input.getAbout());
        profile.setAge(input.getAge());
        profile.setModified(now());
        final ChangeUserProfileOutput output = new ChangeUserProfileOutput();
        output.setUser(me.user);
        callback.success(output, null);
    }

    // ---- the rules

    private static void network(int networkId) {
        if (networkId != NETWORK_ID) {
            throw new ApiError(404, "ERROR_NOT_FOUND");
        }
    }

    private void requireAdmin() {
        if (me.role != Role.ADMIN) {
            throw new ApiError(403, "ERROR_NOT_AUTHORIZED");
        }
    }

    /** Admins may read every group; other members the groups they bought or opened with a token. */
    private void requireAccess(Group group) {
        if (me.role != Role.ADMIN && !group.access.containsKey(me.user.getId())) {
            throw new ApiError(403, "ERROR_NOT_AUTHORIZED");
        }
    }

    /** A post, if it exists and the caller may read it. */
    private Post post(Integer postId) {
        final Post post = posts.get(postId);
        if (post == null) {
            throw new ApiError(404, "ERROR_NOT_FOUND");
        }
        if (post.groupId != null) {
            requireAccess(groups.get(post.groupId));
        }
        return post;
    }

    private Event event(int eventId) {
        return found(events.get(eventId));
    }

    private Group group(Integer groupId) {
        return found(groups.get(groupId));
    }

    private Member member(Integer userId) {
        return found(members.get(userId));
    }

    private static <T> T found(T value) {
        if (value == null) {
            throw new ApiError(404, "ERROR_NOT_FOUND");
        }
        return value;
    }

    /** The member (not deleted) with this login name or e-mail, ignoring case. */
    private Member find(String nameOrEmail) {
        return nameOrEmail == null ? null : first(members.values(), m -> !m.deleted
                && (nameOrEmail.equalsIgnoreCase(m.user.getLoginName()) || nameOrEmail.equalsIgnoreCase(m.user.getEmail())));
    }

    private List<Member> active(Predicate<Member> filter) {
        return members.values().stream().filter(m -> !m.deleted && filter.test(m)).collect(Collectors.toList());
    }

    /** The network's first member is its ADMIN, later ones are PUBLIC. */
    private Member newMember(String email, String loginName) {
        final Member member = new Member(members.isEmpty() ? Role.ADMIN : Role.PUBLIC);
        member.user.setId(++lastId);
        member.user.setEmail(email);
        member.user.setLoginName(loginName);
        member.user.setUserProfile(new UserProfileEntity(now(), StringUtils.substringBefore(loginName, "@"), 0, null));
        member.user.setUserAvatars(new ArrayList<>());
        members.put(lastId, member);
        return member;
    }

    /** Signs the member in; the first login of each day earns the login reward. */
    private LoginOutput login(Member member) {
        final LocalDate today = now().toLocalDate();
        if (!today.equals(member.loginRewarded)) {
            member.loginRewarded = today;
            member.points = member.points.add(REWARD_LOGIN);
        }
        final String token = UUID.randomUUID().toString();
        tokens.put(token, member);
        final LoginOutput output = new LoginOutput();
        output.setMetaData(new LoginOutput.MetaData());
        output.getMetaData().setAuthToken(token);
        output.setUserData(member.user);
        output.setNetworkData(new LoginOutput.NetworkData());
        output.getNetworkData().setAwsBucket(AWS_BUCKET);
        output.getNetworkData().setUserRole(member.role);
        output.getNetworkData().setUrlSlug(URL_SLUG);
        output.getNetworkData().setGamificationRewardLogin(REWARD_LOGIN);
        output.getNetworkData().setGamificationRewardShare(REWARD_SHARE);
        output.getNetworkData().setGamificationRewardShareClick(REWARD_SHARE_CLICK);
        output.getNetworkData().setGamificationRewardShareClickNew(REWARD_SHARE_CLICK_NEW);
        output.setPointsBalance(member.points);
        return output;
    }

    /** A network post (groupId null) or a group's post, by an admin; it is listed from its publish date on. */
    private PostInfo addPost(PostInput input, Integer groupId) {
        requireAdmin();
        final PostInfo info = status(new PostInfo(), SUCCESS);
        info.setPostId(++lastId);
        info.setAddedTimestamp(input.getDateToPublish() != null ? input.getDateToPublish() : now());
        info.setPostTitle(input.getPostTitle());
        info.setPostContent(input.getPostContent());
        info.setPostOrder(input.getPostOrder());
        info.setPostImages(map(input.getImages(), url -> {
            final PostImageEntity image = new PostImageEntity();
            image.setUrl(url);
            return image;
        }));
        info.setPostVideos(map(input.getVideos(), in -> {
            final PostVideoEntity video = new PostVideoEntity();
            video.setUrl(in.getUrl());
            return video;
        }));
        info.setPostAudios(map(input.getAudios(), url -> {
            final PostAudioEntity audio = new PostAudioEntity();
            audio.setUrl(url);
            return audio;
        }));
        info.setPostPdfs(map(input.getPdfs(), in -> {
            final PostPdfEntity pdf = new PostPdfEntity();
            pdf.setId(++lastId);
            pdf.setName(in.getName());
            pdf.setUrl(in.getUrl());
            return pdf;
        }));
        final Set<Integer> tagIds = input.getTagIds() != null ? input.getTagIds() : new HashSet<>();
        info.setTags(tags.stream().filter(tag -> tagIds.contains(tag.getId())).collect(Collectors.toList()));
        info.setUserPostAccessType(new ArrayList<>());
        info.setPostAccessType(new ArrayList<>());
        info.setPostLinks(new ArrayList<>());
        info.setComments(new ArrayList<>());
        info.setNetworkId(NETWORK_ID);
        info.setUser(me.user);
        info.setTotalCommentsCount(0);
        posts.put(info.getPostId(), new Post(info, groupId));
        if (input.isEmailNotification()) {
            emailedPosts.add(info.getPostId());
        }
        return info;
    }

    private PostList postList(Integer groupId, int offset, int limit, String checksum) {
        final ZonedDateTime now = now();
        final List<PostInfo> published = posts.values().stream()
                .filter(post -> Objects.equals(post.groupId, groupId) && !post.info.getAddedTimestamp().isAfter(now))
                .map(post -> post.info)
                .sorted(Comparator.comparing((PostInfo info) -> info.getAddedTimestamp().toInstant())
                        .thenComparing(PostInfo::getPostId).reversed())
                .collect(Collectors.toList());
        final List<PostInfo> page = page(published, offset, limit);
        final PostList list = new PostList();
        list.setChecksum(checksum(page));
        list.setPostList(list.getChecksum().equals(checksum) ? null : page);
        return list;
    }

    /**
     * The event as the caller sees it: with the attendance counts and the caller's own attendance (NOT_ATTENDING
     * until the caller answers; the app knows only the two answers).
     */
    private EventInfo eventInfo(Event event) {
        final long attending = event.count(EventAttendanceType.ATTENDING, null);
        final long notAttending = event.count(EventAttendanceType.NOT_ATTENDING, null);
        event.info.setAttendance(new EventAttendanceInfo(
                event.attendance.getOrDefault(me.user.getId(), EventAttendanceType.NOT_ATTENDING), attending, notAttending,
                event.attendance.size() - attending - notAttending));
        return event.info;
    }

    private static Event fill(Event event, EventInput input) {
        event.info.setName(input.getName());
        event.info.setDescription(input.getDescription());
        event.info.setEventAddress(input.getAddress());
        event.info.setAvatarUrl(input.getAvatar());
        event.info.setStartDate(input.getStartDate());
        event.info.setEndDate(input.getEndDate());
        event.info.setMaxCount(input.getMaxCount());
        event.info.setPrice(input.getPrice());
        event.info.setPositionLatitude(input.getLatitude());
        event.info.setPositionLongitude(input.getLongitude());
        event.info.setEventType(input.getEventType());
        event.info.setCurrency(CURRENCY);
        return event;
    }

    /** The group as the caller sees it: with how the caller got access to it, or null. */
    private GroupInfo groupInfo(Group group) {
        group.info.setUserAccess(group.access.get(me.user.getId()));
        return group.info;
    }

    /** Each access type the group offers; PAYMENT at the group's price. */
    private static Group fill(Group group, GroupInput input) {
        group.info.setGroupName(input.getGroupName());
        group.info.setAvatarUrl(input.getAvatarUrl());
        group.info.setGroupAccess(map(input.getAccessTypes(),
                type -> new GroupAccessType(type, null, type == UserAccess.PAYMENT ? input.getPrice() : null)));
        return group;
    }

    // ---- helpers

    static <T extends ApiResponse> T status(T response, String status) {
        response.setApiResponseStatus(status);
        return response;
    }

    private static ZonedDateTime now() {
        return ZonedDateTime.now(ZoneOffset.UTC);
    }

    private static <T> List<T> page(List<T> newestFirst, int offset, int limit) {
        final int from = Math.min(Math.max(offset, 0), newestFirst.size());
        return new ArrayList<>(newestFirst.subList(from, Math.min(from + Math.max(limit, 0), newestFirst.size())));
    }

    /** The hex SHA-1 of the page's JSON. */
    private static String checksum(List<?> page) {
        try {
            final StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-1").digest(ApiServer.MAPPER.writeValueAsBytes(page))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** The values in reverse order of making (they are held in that order), each as the caller sees it. */
    private static <S, T> List<T> newestFirst(Iterable<S> oldestFirst, Function<S, T> view) {
        final List<T> list = new ArrayList<>();
        for (S value : oldestFirst) {
            list.add(view.apply(value));
        }
        Collections.reverse(list);
        return list;
    }

    private static <S, T> List<T> map(List<S> values, Function<S, T> mapping) {
        return values == null ? new ArrayList<>() : values.stream().map(mapping).collect(Collectors.toList());
    }

    private static <T> T first(Iterable<T> values, Predicate<T> filter) {
        for (T value : values) {
            if (filter.test(value)) {
                return value;
            }
        }
        return null;
    }

    private static TagEntity tag(int id, String value) {
        final TagEntity tag = new TagEntity();
        tag.setId(id);
        tag.setValue(value);
        return tag;
    }

    private static PointOfferInfo offer(int id, int points, String price) {
        final PointOfferInfo offer = new PointOfferInfo();
        offer.setId(id);
        offer.setPoints(new BigDecimal(points));
        offer.setInAppPurchaseGoogle(new BigDecimal(price));
        return offer;
    }

    /**
     * A refusal: the HTTP status and the body, an ApiResponse carrying the status string the app reads.
     */
    static final class ApiError extends RuntimeException {
        final int httpStatus;
        final ApiResponse body;

        ApiError(int httpStatus, String status) {
            this(httpStatus, status(new ApiResponse(), status));
        }

        ApiError(int httpStatus, ApiResponse body) {
            super(body.getApiResponseStatus());
            this.httpStatus = httpStatus;
            this.body = body;
        }
    }

    /** A member of the network: the user the app sees, and what only the network keeps. */
    private static final class Member {
        final UserEntity user = new UserEntity();
        final Map<LoginType, String> providerIds = new EnumMap<>(LoginType.class);
        Role role;
        String passwordHash;
        boolean deleted;
        BigDecimal points = BigDecimal.ZERO;
        LocalDate loginRewarded;

        Member(Role role) {
            this.role = role;
        }
    }

    /** A network post (groupId null) or a group's post, with its comments, newest first. */
    private static final class Post {
        final PostInfo info;
        final Integer groupId;
        final List<CommentInfo> comments = new ArrayList<>();

        Post(PostInfo info, Integer groupId) {
            this.info = info;
            this.groupId = groupId;
        }
    }

    /** An event and each member's attendance, in the order of their last change. */
    private static final class Event {
        final EventInfo info;
        final Map<Integer, EventAttendanceType> attendance = new LinkedHashMap<>();

        Event(EventInfo info) {
            this.info = info;
        }

        long count(EventAttendanceType type, Integer except) {
            return attendance.entrySet().stream().filter(e -> e.getValue() == type && !e.getKey().equals(except)).count();
        }
    }

    /** A group, who has access to it and how, and its unused one-time tokens. */
    private static final class Group {
        final GroupInfo info;
        final Map<Integer, UserAccess> access = new HashMap<>();
        final Set<String> tokens = new HashSet<>();

        Group(GroupInfo info) {
            this.info = info;
        }
    }
}
