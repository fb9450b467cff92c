/*
 * Represents a user's membership in a network together with that user's role, and is parcelable
 * and sortable by display name. Ordering uses the nickname when one is set and otherwise the
 * email. Equality and hashing consider only the user ID.
 */
package sk.ixrenex.android.groupin.integration.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.builder.EqualsBuilder;

public class NetworkUserInfo implements Parcelable, Comparable<NetworkUserInfo> {
	private Role roleInNetwork;

	private UserEntity user;

	public NetworkUserInfo() {
	}

	public NetworkUserInfo(Role roleInNetwork, UserEntity user) {
		this.roleInNetwork = roleInNetwork;
		this.user = user;
	}

	public NetworkUserInfo(Parcel in) {
		this.roleInNetwork = (Role) in.readSerializable();
		this.user = in.readParcelable(UserEntity.class.getClassLoader());
	}

	public static final Parcelable.Creator<NetworkUserInfo> CREATOR = new Parcelable.Creator<NetworkUserInfo>() {
		public NetworkUserInfo createFromParcel(Parcel source) {
			return new NetworkUserInfo(source);
		}

		public NetworkUserInfo[] newArray(int size) {
			return new NetworkUserInfo[size];
		}
	};

	public Role getRoleInNetwork() {
		return roleInNetwork;
	}

	public void setRoleInNetwork(Role roleInNetwork) {
		this.roleInNetwork = roleInNetwork;
	}

	public UserEntity getUser() {
		return user;
	}

	public void setUser(UserEntity user) {
		this.user = user;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeSerializable(this.roleInNetwork);
		dest.writeParcelable(this.user, 0);
	}

	@Override
	public int compareTo(NetworkUserInfo another) {
		// The sort key is the profile nickname when a profile exists and the nickname is not
		// blank, otherwise the email. Both users must be non-null, and the chosen key on each side
		// must be non-null, or compareToIgnoreCase throws.
		String nicknameOrEmail = this.getUser().getUserProfile() != null && StringUtils.isNotBlank(this.getUser().getUserProfile().getNickname())
				? this.getUser().getUserProfile().getNickname()
				: this.getUser().getEmail();

		String anotherNicknameOrEmail = another.getUser().getUserProfile() != null && StringUtils.isNotBlank(another.getUser().getUserProfile().getNickname())
				? another.getUser().getUserProfile().getNickname()
				: another.getUser().getEmail();

		// Case is ignored, so nickname "anna" sorts before nickname "Bob". Keys "Eva" and "eva"
		// tie, and then the user IDs decide, for example ID 3 before ID 7.
		int comparison = nicknameOrEmail.compareToIgnoreCase(anotherNicknameOrEmail);
		if (comparison == 0) {
			comparison = this.getUser().getId().compareTo(another.getUser().getId());
		}
		return comparison;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o)
			return true;
		if (o == null || getClass() != o.getClass())
			return false;

		NetworkUserInfo that = (NetworkUserInfo) o;

		// Only the user ID counts, so the same user with a different role or profile data is
		// equal. hashCode below uses the same ID, which keeps the two methods consistent. Both
		// methods need a non-null user and ID.
		return new EqualsBuilder()
				.append(user.getId(), that.user.getId())
				.isEquals();
	}

	@Override
	public int hashCode() {
		return user.getId().hashCode();
	}
}
