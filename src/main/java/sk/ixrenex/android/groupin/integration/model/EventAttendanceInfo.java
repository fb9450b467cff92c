/*
 * Summarises attendance for an event: the current user's own answer plus how many users answered
 * attending, not attending and maybe. The object can be both serialized and parcelled. The parcel
 * form writes the answer through serialization and then the three counts as longs, in a fixed
 * order that the parcel constructor reads back.
 */
package sk.ixrenex.android.groupin.integration.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class EventAttendanceInfo implements Parcelable, Serializable {
	private EventAttendanceType myAttendance;
	private Long attendingUsersCount;
	private Long notAttendingUsersCount;
	private Long maybeAttendingUsersCount;

	public EventAttendanceInfo() {
	}

	public EventAttendanceInfo(EventAttendanceType myAttendance, Long attendingUsersCount, Long notAttendingUsersCount, Long maybeAttendingUsersCount) {
		this.myAttendance = myAttendance;
		this.attendingUsersCount = attendingUsersCount;
		this.notAttendingUsersCount = notAttendingUsersCount;
		this.maybeAttendingUsersCount = maybeAttendingUsersCount;
	}

	/**
	 * Reads in writeToParcel's order: answer, attending, not attending, maybe. The counts come
	 * back boxed from primitive longs, so none of them is null afterwards.
	 */
	public EventAttendanceInfo(Parcel src) {
		this.myAttendance = (EventAttendanceType) src.readSerializable();
		this.attendingUsersCount = src.readLong();
		this.notAttendingUsersCount = src.readLong();
		this.maybeAttendingUsersCount = src.readLong();
	}

	public static final Creator<EventAttendanceInfo> CREATOR = new Creator<EventAttendanceInfo>() {
		@Override
		public EventAttendanceInfo createFromParcel(Parcel source) {
			return new EventAttendanceInfo(source);
		}

		@Override
		public EventAttendanceInfo[] newArray(int size) {
			return new EventAttendanceInfo[size];
		}
	};

	public EventAttendanceType getMyAttendance() {
		return myAttendance;
	}

	public void setMyAttendance(EventAttendanceType myAttendance) {
		this.myAttendance = myAttendance;
	}

	public Long getAttendingUsersCount() {
		return attendingUsersCount;
	}

	public void setAttendingUsersCount(Long attendingUsersCount) {
		this.attendingUsersCount = attendingUsersCount;
	}

	public Long getNotAttendingUsersCount() {
		return notAttendingUsersCount;
	}

	public void setNotAttendingUsersCount(Long notAttendingUsersCount) {
		this.notAttendingUsersCount = notAttendingUsersCount;
	}

	public Long getMaybeAttendingUsersCount() {
		return maybeAttendingUsersCount;
	}

	public void setMaybeAttendingUsersCount(Long maybeAttendingUsersCount) {
		this.maybeAttendingUsersCount = maybeAttendingUsersCount;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeSerializable(this.myAttendance);
		// writeLong unboxes each count, so all three must be non-null when parcelling, or a
		// NullPointerException is thrown. The caller must set each count, zero included, before
		// this runs.
		dest.writeLong(this.attendingUsersCount);
		dest.writeLong(this.notAttendingUsersCount);
		dest.writeLong(this.maybeAttendingUsersCount);
	}
}
