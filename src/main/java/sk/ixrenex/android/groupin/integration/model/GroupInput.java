/*
 * Holds the fields of a paid group that a client fills in and sends: avatar URL, name, price and
 * access ways. It only stores and returns them.
 */
package sk.ixrenex.android.groupin.integration.model;

import java.math.BigDecimal;
import java.util.List;

/**
 * Body of a new or edited paid group.
 */
public class GroupInput {

    private String avatarUrl;
    private String groupName;
    /**
     * BigDecimal keeps the price as an exact decimal, so 9.99 stays 9.99 instead of becoming the
     * nearest binary double.
     */
    private BigDecimal price;
    /**
     * This is a List rather than a Set, so the same UserAccess value may appear twice. Nothing
     * here checks for duplicates or null.
     */
    private List<UserAccess> accessTypes;

    public GroupInput() {
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public BigDecimal getPrice() {
        return price;
    }

    public void setPrice(BigDecimal price) {
        this.price = price;
    }

    public List<UserAccess> getAccessTypes() {
        return accessTypes;
    }

    public void setAccessTypes(List<UserAccess> accessTypes) {
        this.accessTypes = accessTypes;
    }
}
