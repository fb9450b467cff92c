/*
 * Holds event details returned by the API and is parcelable so screens can pass them along.
 * writeToParcel and the parcel constructor share a fixed sequence of fifteen values, from the
 * event ID to the inherited response status, so both sides must change together. Decimal fields
 * travel as plain strings, with a null written as "0". As a result, null coordinates and price
 * come back as zero rather than null.
 */
package sk.ixrenex.android.groupin.integration.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.math.BigDecimal;

import org.threeten.bp.ZonedDateTime;

public class EventInfo extends ApiResponse implements Parcelable {
	private Integer eventId;
	private String name;
	private String description;
	private String avatarUrl;
	private String eventAddress;
	private ZonedDateTime startDate;
	private ZonedDateTime endDate;
	private BigDecimal positionLatitude;
	private BigDecimal positionLongitude;
	private BigDecimal price;
	private EventAttendanceInfo attendance;
	private Integer maxCount;
	private EventType eventType;
	private String currency;

	public EventInfo() {
	}

	/**
	 * Every read here matches a write at the same position in writeToParcel. eventId and maxCount
	 * come from readInt, so they are never null after unparcelling.
	 */
	public EventInfo(Parcel in) {
		this.eventId = in.readInt();
		this.name = in.readString();
		this.description = in.readString();
		this.avatarUrl = in.readString();
		this.eventAddress = in.readString();
		this.startDate = (ZonedDateTime) in.readSerializable();
		this.endDate = (ZonedDateTime) in.readSerializable();
		// new BigDecimal parses the text written by writeToParcel. Since a null was written as
		// "0", a null latitude, longitude or price returns as BigDecimal zero.
		this.positionLatitude = new BigDecimal(in.readString());
		this.positionLongitude = new BigDecimal(in.readString());
		this.price = new BigDecimal(in.readString());
		// Attendance is restored as a nested parcelable using its own class loader.
		this.attendance = in.readParcelable(EventAttendanceInfo.class.getClassLoader());
		this.maxCount = in.readInt();
		this.eventType = (EventType) in.readSerializable();
		this.currency = in.readString();
		this.setApiResponseStatus(in.readString());
	}

	public static final Creator<EventInfo> CREATOR = new Creator<EventInfo>() {
		@Override
		public EventInfo createFromParcel(Parcel source) {
			return new EventInfo(source);
		}

		@Override
		public EventInfo[] newArray(int size) {
			return new EventInfo[size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// writeInt unboxes eventId, and the same holds for maxCount further down. Both must be
		// non-null before parcelling, or a NullPointerException is thrown.
		dest.writeInt(this.eventId);
		dest.writeString(this.name);
		dest.writeString(this.description);
		dest.writeString(this.avatarUrl);
		dest.writeString(this.eventAddress);
		dest.writeSerializable(this.startDate);
		dest.writeSerializable(this.endDate);

		// toPlainString avoids exponent notation, so a value stored as 1E+3 is written as "1000"
		// and 48.1486 as "48.1486", and each reads back with the same numeric value. A null
		// becomes "0" so the reader always finds parseable text.
		if (this.positionLatitude != null)
			dest.writeString(this.positionLatitude.toPlainString());
		else
			dest.writeString("0");

		if (this.positionLongitude != null)
			dest.writeString(this.positionLongitude.toPlainString());
		else
			dest.writeString("0");

		// For example, an event with no price writes "0", and after unparcelling getPrice returns
		// 0 rather than null. A free event and an unpriced one therefore look alike on the
		// receiving side.
		if (this.price != null)
			dest.writeString(this.price.toPlainString());
		else
			dest.writeString("0");

		dest.writeParcelable(this.attendance, 0);
		dest.writeInt(this.maxCount);
		dest.writeSerializable(this.eventType);
		dest.writeString(this.currency);
		dest.writeString(getApiResponseStatus());
	}

	public Integer getEventId() {
		return eventId;
	}

	public void setEventId(Integer eventId) {
		this.eventId = eventId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getAvatarUrl() {
		return avatarUrl;
	}

	public void setAvatarUrl(String avatarUrl) {
		this.avatarUrl = avatarUrl;
	}

	public String getEventAddress() {
		return eventAddress;
	}

	public void setEventAddress(String eventAddress) {
		this.eventAddress = eventAddress;
	}

	public ZonedDateTime getStartDate() {
		return startDate;
	}

	public void setStartDate(ZonedDateTime startDate) {
		this.startDate = startDate;
	}

	public ZonedDateTime getEndDate() {
		return endDate;
	}

	public void setEndDate(ZonedDateTime endDate) {
		this.endDate = endDate;
	}

	public BigDecimal getPositionLatitude() {
		return positionLatitude;
	}

	public void setPositionLatitude(BigDecimal positionLatitude) {
		this.positionLatitude = positionLatitude;
	}

	public BigDecimal getPositionLongitude() {
		return positionLongitude;
	}

	public void setPositionLongitude(BigDecimal positionLongitude) {
		this.positionLongitude = positionLongitude;
	}

	public BigDecimal getPrice() {
		return price;
	}

	public void setPrice(BigDecimal price) {
		this.price = price;
	}

	public EventAttendanceInfo getAttendance() {
		return attendance;
	}

	public void setAttendance(EventAttendanceInfo attendance) {
		this.attendance = attendance;
	}

	public Integer getMaxCount() {
		return maxCount;
	}

	public void setMaxCount(Integer maxCount) {
		this.maxCount = maxCount;
	}

	public EventType getEventType() {
		return eventType;
	}

	public void setEventType(EventType eventType) {
		this.eventType = eventType;
	}

	public String getCurrency() {
		return currency;
	}

	public void setCurrency(String currency) {
		this.currency = currency;
	}
}
