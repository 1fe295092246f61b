package com.drarivik.kbackup.model;

/**
 * Flat record of one calendar plus its sync bookkeeping. Setters store values unchecked, and any
 * field never set stays 0, false or null.
 */
public final class CalendarRecord {
	
	/**
	 * id and calendarId are separate values; nothing in this class links them.
	 */
	private int id;
	private int calendarId;
	
	private String accountName;
	private String accountType;
	private String syncId;
	/**
	 * dirty and the flag-like fields below, such as visible and isPrimary, are ints, not booleans,
	 * so any int value is kept as given.
	 */
	private int dirty;
	
	private String name;
	private String calendarDisplayName;
	/**
	 * calendarColor is a long while calendarColorIndex is a String; the two are stored
	 * independently.
	 */
	private long calendarColor;
	private String calendarColorIndex;
	private int calendarAccessLevel;
	private int visible;
	private int syncEvents;
	private String calendarLocation;
	private String calendarTimeZone;
	private String ownerAccount;
	private int isPrimary;
	private int canOrganizerRespond;
	private int canModifyTimeZone;
	private int canPartiallyUpdate;
	private int maxReminders;
	private String allowedReminders;
	private String allowedAvailability;
	private String allowedAttendeeTypes;
	private int deleted;
	
	/**
	 * calData1 to calData10 are opaque strings; this class gives them no meaning beyond storing
	 * them.
	 */
	private String calData1;
	
	private String calData2;
	private String calData3;
	private String calData4;
	private String calData5;
	private String calData6;
	private String calData7;
	private String calData8;
	private String calData9;
	private String calData10;
	private String uniqueKey;
	private int status;
	private String changeKey;
	private boolean del;

	public final int getId() {
		return id;
	}

	public final void setId(int id) {
		this.id = id;
	}

	public final int getCalendarId() {
		return calendarId;
	}

	public final void setCalendarId(int calendarId) {
		this.calendarId = calendarId;
	}

	public final String getAccountName() {
		return accountName;
	}

	public final void setAccountName(String accountName) {
		this.accountName = accountName;
	}

	public final String getSyncId() {
		return syncId;
	}

	public final void setSyncId(String syncId) {
		this.syncId = syncId;
	}

	public final void setDirty(int dirty) {
		this.dirty = dirty;
	}

	public final int getDirty() {
		return dirty;
	}

	public final String getAccountType() {
		return accountType;
	}

	public final void setAccountType(String accountType) {
		this.accountType = accountType;
	}

	/**
	 * @param name
	 *            The name to set.
	 */
	public final void setName(String name) {
		this.name = name;
	}

	/**
	 * @return Returns the name.
	 */
	public final String getName() {
		return name;
	}

	/**
	 * @param calendarAccessLevel
	 *            The calendarAccessLevel to set.
	 */
	public final void setCalendarAccessLevel(int calendarAccessLevel) {
		this.calendarAccessLevel = calendarAccessLevel;
	}

	/**
	 * @return Returns the calendarAccessLevel.
	 */
	public final int getCalendarAccessLevel() {
		return calendarAccessLevel;
	}

	/**
	 * @param calendarDisplayName
	 *            The calendarDisplayName to set.
	 */
	public final void setCalendarDisplayName(String calendarDisplayName) {
		this.calendarDisplayName = calendarDisplayName;
	}

	/**
	 * @return Returns the calendarDisplayName.
	 */
	public final String getCalendarDisplayName() {
		return calendarDisplayName;
	}

	/**
	 * @param visible
	 *            The visible to set.
	 */
	public final void setVisible(int visible) {
		this.visible = visible;
	}

	/**
	 * @return Returns the visible.
	 */
	public final int getVisible() {
		return visible;
	}

	/**
	 * @param calendarColorIndex
	 *            The calendarColorIndex to set.
	 */
	public final void setCalendarColorIndex(String calendarColorIndex) {
		this.calendarColorIndex = calendarColorIndex;
	}

	/**
	 * @return Returns the calendarColorIndex.
	 */
	public final String getCalendarColorIndex() {
		return calendarColorIndex;
	}

	/**
	 * @param syncEvents
	 *            The syncEvents to set.
	 */
	public final void setSyncEvents(int syncEvents) {
		this.syncEvents = syncEvents;
	}

	/**
	 * @return Returns the syncEvents.
	 */
	public final int getSyncEvents() {
		return syncEvents;
	}

	/**
	 * @param calendarLocation
	 *            The calendarLocation to set.
	 */
	public final void setCalendarLocation(String calendarLocation) {
		this.calendarLocation = calendarLocation;
	}

	/**
	 * @return Returns the calendarLocation.
	 */
	public final String getCalendarLocation() {
		return calendarLocation;
	}

	/**
	 * @param isPrimary2
	 *            The isPrimary to set.
	 */
	public final void setIsPrimary(int isPrimary2) {
		this.isPrimary = isPrimary2;
	}

	/**
	 * @return Returns the isPrimary.
	 */
	public final int getIsPrimary() {
		return isPrimary;
	}

	/**
	 * @param calendarTimeZone
	 *            The calendarTimeZone to set.
	 */
	public final void setCalendarTimeZone(String calendarTimeZone) {
		this.calendarTimeZone = calendarTimeZone;
	}

	/**
	 * @return Returns the calendarTimeZone.
	 */
	public final String getCalendarTimeZone() {
		return calendarTimeZone;
	}

	/**
	 * @param canOrganizerRespond
	 *            The canOrganizerRespond to set.
	 */
	public final void setCanOrganizerRespond(int canOrganizerRespond) {
		this.canOrganizerRespond = canOrganizerRespond;
	}

	/**
	 * @return Returns the canOrganizerRespond.
	 */
	public final int getCanOrganizerRespond() {
		return canOrganizerRespond;
	}

	/**
	 * @param calendarColor
	 *            The calendarColor to set.
	 */
	public final void setCalendarColor(long calendarColor) {
		this.calendarColor = calendarColor;
	}

	/**
	 * @return Returns the calendarColor.
	 */
	public final long getCalendarColor() {
		return calendarColor;
	}

	/**
	 * @param ownerAccount
	 *            The ownerAccount to set.
	 */
	public final void setOwnerAccount(String ownerAccount) {
		this.ownerAccount = ownerAccount;
	}

	/**
	 * @return Returns the ownerAccount.
	 */
	public final String getOwnerAccount() {
		return ownerAccount;
	}

	/**
	 * @param canModifyTimeZone
	 *            The canModifyTimeZone to set.
	 */
	public final void setCanModifyTimeZone(int canModifyTimeZone) {
		this.canModifyTimeZone = canModifyTimeZone;
	}

	/**
	 * @return Returns the canModifyTimeZone.
	 */
	public final int getCanModifyTimeZone() {
		return canModifyTimeZone;
	}

	/**
	 * @param allowedReminders
	 *            The allowedReminders to set.
	 */
	public final void setAllowedReminders(String allowedReminders) {
		this.allowedReminders = allowedReminders;
	}

	/**
	 * @return Returns the allowedReminders.
	 */
	public final String getAllowedReminders() {
		return allowedReminders;
	}

	/**
	 * @param canPartiallyUpdate
	 *            The canPartiallyUpdate to set.
	 */
	public final void setCanPartiallyUpdate(int canPartiallyUpdate) {
		this.canPartiallyUpdate = canPartiallyUpdate;
	}

	/**
	 * @return Returns the canPartiallyUpdate.
	 */
	public final int getCanPartiallyUpdate() {
		return canPartiallyUpdate;
	}

	/**
	 * @param allowedAvailability
	 *            The allowedAvailability to set.
	 */
	public final void setAllowedAvailability(String allowedAvailability) {
		this.allowedAvailability = allowedAvailability;
	}

	/**
	 * @return Returns the allowedAvailability.
	 */
	public final String getAllowedAvailability() {
		return allowedAvailability;
	}

	/**
	 * @param maxReminders
	 *            The maxReminders to set.
	 */
	public final void setMaxReminders(int maxReminders) {
		this.maxReminders = maxReminders;
	}

	/**
	 * @return Returns the maxReminders.
	 */
	public final int getMaxReminders() {
		return maxReminders;
	}

	/**
	 * @param allowedAttendeeTypes
	 *            The allowedAttendeeTypes to set.
	 */
	public final void setAllowedAttendeeTypes(String allowedAttendeeTypes) {
		this.allowedAttendeeTypes = allowedAttendeeTypes;
	}

	/**
	 * @return Returns the allowedAttendeeTypes.
	 */
	public final String getAllowedAttendeeTypes() {
		return allowedAttendeeTypes;
	}

	/**
	 * @param deleted
	 *            The deleted to set.
	 */
	public final void setDeleted(int deleted) {
		this.deleted = deleted;
	}

	/**
	 * @return Returns the deleted.
	 */
	public final int getDeleted() {
		return deleted;
	}

	/**
	 * @param calData1
	 *            The calData1 to set.
	 */
	public final void setCalData1(String calData1) {
		this.calData1 = calData1;
	}

	/**
	 * @return Returns the calData1.
	 */
	public final String getCalData1() {
		return calData1;
	}

	/**
	 * @param status
	 *            The status to set.
	 */
	public final void setStatus(int status) {
		this.status = status;
	}

	/**
	 * @return Returns the status.
	 */
	public final int getStatus() {
		return status;
	}

	/**
	 * @param calData2
	 *            The calData2 to set.
	 */
	public final void setCalData2(String calData2) {
		this.calData2 = calData2;
	}

	/**
	 * @return Returns the calData2.
	 */
	public final String getCalData2() {
		return calData2;
	}

	/**
	 * @param calData3
	 *            The calData3 to set.
	 */
	public final void setCalData3(String calData3) {
		this.calData3 = calData3;
	}

	/**
	 * @return Returns the calData3.
	 */
	public final String getCalData3() {
		return calData3;
	}

	/**
	 * @param calData4
	 *            The calData4 to set.
	 */
	public final void setCalData4(String calData4) {
		this.calData4 = calData4;
	}

	/**
	 * @return Returns the calData4.
	 */
	public final String getCalData4() {
		return calData4;
	}

	/**
	 * @param calData5
	 *            The calData5 to set.
	 */
	public final void setCalData5(String calData5) {
		this.calData5 = calData5;
	}

	/**
	 * @return Returns the calData5.
	 */
	public final String getCalData5() {
		return calData5;
	}

	/**
	 * @param calData6
	 *            The calData6 to set.
	 */
	public final void setCalData6(String calData6) {
		this.calData6 = calData6;
	}

	/**
	 * @return Returns the calData6.
	 */
	public final String getCalData6() {
		return calData6;
	}

	/**
	 * @param calData7
	 *            The calData7 to set.
	 */
	public final void setCalData7(String calData7) {
		this.calData7 = calData7;
	}

	/**
	 * @return Returns the calData7.
	 */
	public final String getCalData7() {
		return calData7;
	}

	/**
	 * @param calData8
	 *            The calData8 to set.
	 */
	public final void setCalData8(String calData8) {
		this.calData8 = calData8;
	}

	/**
	 * @return Returns the calData8.
	 */
	public final String getCalData8() {
		return calData8;
	}

	/**
	 * @param calData9
	 *            The calData9 to set.
	 */
	public final void setCalData9(String calData9) {
		this.calData9 = calData9;
	}

	/**
	 * @return Returns the calData9.
	 */
	public final String getCalData9() {
		return calData9;
	}

	/**
	 * @param calData10
	 *            The calData10 to set.
	 */
	public final void setCalData10(String calData10) {
		this.calData10 = calData10;
	}

	/**
	 * @return Returns the calData10.
	 */
	public final String getCalData10() {
		return calData10;
	}

	/**
	 * @param uniqueKey
	 *            The uniqueKey to set.
	 */
	public final void setUniqueKey(String uniqueKey) {
		this.uniqueKey = uniqueKey;
	}

	/**
	 * @return Returns the uniqueKey.
	 */
	public final String getUniqueKey() {
		return uniqueKey;
	}

	/**
	 * @param changeKey
	 * The changeKey to set.
	 */
	public final void setChangeKey(String changeKey) {
		this.changeKey = changeKey;
	}

	/**
	 * @return Returns the changeKey.
	 */
	public final String getChangeKey() {
		return changeKey;
	}

	/**
	 * Create CalendarRecord log
	 */
	@Override
	public final String toString() {
		// Prints every field for logs, including del, which has no accessor. Null strings print as
		// "null" through StringBuilder.append.
		StringBuilder builder = new StringBuilder();

		builder.append("{id=").append(id).append(", calendarId=").append(calendarId).append(", accountName=")
				.append(accountName).append(", accountType=").append(accountType).append(", syncId=").append(syncId)
				.append(", dirty=").append(dirty).append(", name=").append(name).append(", calendarDisplayName=")
				.append(calendarDisplayName).append(", calendarColor=").append(calendarColor)
				.append(", calendarColorIndex=").append(calendarColorIndex).append(", calendarAccessLevel=")
				.append(calendarAccessLevel).append(", visible=").append(visible).append(", syncEvents=")
				.append(syncEvents).append(", calendarLocation=").append(calendarLocation).append(", calendarTimeZone=")
				.append(calendarTimeZone).append(", ownerAccount=").append(ownerAccount).append(", isPrimary=")
				.append(isPrimary).append(", canOrganizerRespond=").append(canOrganizerRespond)
				.append(", canModifyTimeZone=").append(canModifyTimeZone).append(", canPartiallyUpdate=")
				.append(canPartiallyUpdate).append(", maxReminders=").append(maxReminders).append(", allowedReminders=")
				.append(allowedReminders).append(", allowedAvailability=").append(allowedAvailability)
				.append(", allowedAttendeeTypes=").append(allowedAttendeeTypes).append(", deleted=").append(deleted)
				.append(", calData1=").append(calData1).append(", calData2=").append(calData2).append(", calData3=")
				.append(calData3).append(", calData4=").append(calData4).append(", calData5=").append(calData5)
				.append(", calData6=").append(calData6).append(", calData7=").append(calData7).append(", calData8=")
				.append(calData8).append(", calData9=").append(calData9).append(", calData10=").append(calData10)
				.append(", uniqueKey=").append(uniqueKey).append(", status=").append(status).append(", changeKey=")
				.append(changeKey).append(", del=").append(del).append(", }");

		return builder.toString();
	}
}
