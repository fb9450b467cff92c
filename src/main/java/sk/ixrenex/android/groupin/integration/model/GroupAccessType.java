/*
 * Describes one kind of group access: the access level, a description and a price. The object is
 * serializable and parcelable. The parcel form writes the level through serialization, then the
 * description, then the price as plain text.
 */
package sk.ixrenex.android.groupin.integration.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.math.BigDecimal;

public class GroupAccessType implements Serializable, Parcelable {

	UserAccess name;
	String description;
	BigDecimal price;

	public GroupAccessType() {
	}

	public GroupAccessType(UserAccess name, String description, BigDecimal price) {
		this.name = name;
		this.description = description;
		this.price = price;
	}

	/**
	 * Reads in the order writeToParcel writes. The price text is never null because a null price
	 * is written as "0", so an access type without a price comes back with a price of zero.
	 */
	public GroupAccessType(Parcel src) {
		this.name = (UserAccess) src.readSerializable();
		this.description = src.readString();
		this.price = new BigDecimal(src.readString());
	}

	public static final Creator<GroupAccessType> CREATOR = new Creator<GroupAccessType>() {
		@Override
		public GroupAccessType createFromParcel(Parcel source) {
			return new GroupAccessType(source);
		}

		@Override
		public GroupAccessType[] newArray(int size) {
			return new GroupAccessType[size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The order is level, then description, then price, and it must stay in step with the
		// parcel constructor.
		dest.writeSerializable(this.name);
		dest.writeString(this.description);

		if (this.price != null)
			dest.writeString(this.price.toPlainString());
		else
			dest.writeString("0");
	}

	public UserAccess getName() {
		return name;
	}

	public void setName(UserAccess name) {
		this.name = name;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public BigDecimal getPrice() {
		return price;
	}

	public void setPrice(BigDecimal price) {
		this.price = price;
	}
}
