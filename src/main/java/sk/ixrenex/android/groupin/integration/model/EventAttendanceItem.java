/*
 * Pairs one user with that user's attendance answer for an event, and can be serialized or
 * parcelled.
 */
package sk.ixrenex.android.groupin.integration.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * Contains information about user's attendance
 * on events
 */
public class EventAttendanceItem implements Parcelable, Serializable {

	private EventAttendanceType attendanceType;

	private UserEntity user;

	public EventAttendanceItem() {
	}

	/**
	 * Reads the answer first and the user second, matching writeToParcel. The user is restored
	 * with UserEntity's class loader.
	 */
	public EventAttendanceItem(Parcel in) {
		this.attendanceType = (EventAttendanceType) in.readSerializable();
		this.user = in.readParcelable(UserEntity.class.getClassLoader());
	}

	public EventAttendanceItem(EventAttendanceType attendanceType, UserEntity user) {
		this.attendanceType = attendanceType;
		this.user = user;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The answer is written through Java serialization rather than as a name or ordinal. The
		// user is written as a nested parcelable with no flags.
		dest.writeSerializable(this.attendanceType);
		dest.writeParcelable(this.user, 0);
	}

	public EventAttendanceType getAttendanceType() {
		return attendanceType;
	}

	public void setAttendanceType(EventAttendanceType attendanceType) {
		this.attendanceType = attendanceType;
	}

	public UserEntity getUser() {
		return user;
	}

	public void setUser(UserEntity user) {
		this.user = user;
	}

	/**
	 * Android needs this Creator to rebuild items, and arrays of them, from a parcel.
	 */
	public static final Parcelable.Creator<EventAttendanceItem> CREATOR = new Parcelable.Creator<EventAttendanceItem>() {
		public EventAttendanceItem createFromParcel(Parcel in) {
			return new EventAttendanceItem(in);
		}

		public EventAttendanceItem[] newArray(int size) {
			return new EventAttendanceItem[size];
		}
	};
}
