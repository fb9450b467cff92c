package sk.ixrenex.android.groupin.integration.service;

import sk.ixrenex.android.groupin.integration.model.AccessTokenInput;
import sk.ixrenex.android.groupin.integration.model.GroupInput;
import sk.ixrenex.android.groupin.integration.model.PostInput;

/**
 * Paid ("premium") groups and their posts. Results arrive as sticky events: GroupListEvent,
 * PremiumPostListEvent, GroupAddEvent, GroupEditEvent, GroupDeleteEvent, GroupAccessEvent,
 * PremiumPostAddEvent.
 */
public interface GroupFacade {

    void listNewest();

    void listNewestPosts(int groupId);

    /**
     * @param offset number of posts already shown
     */
    void listOlderPosts(int groupId, int offset);

    void addGroup(GroupInput groupInput);

    void editGroup(int groupId, GroupInput groupInput);

    void deleteGroup(int groupId);

    void accessGroup(int groupId, AccessTokenInput accessTokenInput);

    void addPremiumPost(int groupId, PostInput postInput);
}
