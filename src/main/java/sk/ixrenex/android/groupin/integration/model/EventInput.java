/*
 * A plain bean holding every field of an event, with a no-argument constructor and accessor pairs.
 * Reference types leave a field null until it is set, so an unset maxCount, premium or price is
 * null rather than 0. Money and coordinates are BigDecimal, so they keep their exact decimal
 * digits.
 */
package sk.ixrenex.android.groupin.integration.model;

import java.math.BigDecimal;

import org.threeten.bp.ZonedDateTime;

/**
 * Body of a new or edited event. premium is 1 for a paid event, else 0.
 */
public class EventInput {

    private String name;
    private String description;
    private String address;
    private String avatar;
    /**
     * ZonedDateTime carries the zone along with the time, so start and end keep their offset.
     */
    private ZonedDateTime startDate;
    private ZonedDateTime endDate;
    /**
     * A boxed Integer, so null, meaning not set, is kept apart from 0.
     */
    private Integer maxCount;
    private Integer premium;
    /**
     * BigDecimal keeps an amount like 9.99 exact, where a double would round it.
     */
    private BigDecimal price;
    private BigDecimal latitude;
    private BigDecimal longitude;
    /**
     * Both this field and premium say whether the event is paid, and nothing here keeps them in
     * step, so callers set both.
     */
    private EventType eventType;

    public EventInput() {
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

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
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

    public Integer getMaxCount() {
        return maxCount;
    }

    public void setMaxCount(Integer maxCount) {
        this.maxCount = maxCount;
    }

    public Integer getPremium() {
        return premium;
    }

    public void setPremium(Integer premium) {
        this.premium = premium;
    }

    public BigDecimal getPrice() {
        return price;
    }

    public void setPrice(BigDecimal price) {
        this.price = price;
    }

    public BigDecimal getLatitude() {
        return latitude;
    }

    public void setLatitude(BigDecimal latitude) {
        this.latitude = latitude;
    }

    public BigDecimal getLongitude() {
        return longitude;
    }

    public void setLongitude(BigDecimal longitude) {
        this.longitude = longitude;
    }

    public EventType getEventType() {
        return eventType;
    }

    public void setEventType(EventType eventType) {
        this.eventType = eventType;
    }
}
