/*
 * Holds one contact as a mutable record: plain string fields, lists of phone, email, address, IM
 * and event entries, and raw account and sync values. It extends CloudItem, so it carries the
 * state, done and error values that toContactsItem copies out. Callers fill it through setters and
 * add methods. They then either measure it with getEstimatedSize or convert it with
 * toContactsItem, which copies the display name, organization, phone names and IM names into a new
 * ContactsItem.
 */
package com.drarivik.kbackup.backup;

import com.drarivik.common.utils.Log.KLog;
import com.drarivik.common.utils.Log.KLog.KLogFeature;
import com.drarivik.kbackup.aidl.ContactsItem;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ContactRecord
  extends CloudItem
{
  /**
   * Every String field below starts as an empty string, so its getter returns "" until a setter
   * stores something else, a null included.
   */
  private String photoUri = "";
  private String organization = "";
  private long lastUpdated = 0L;
  private String starred = "";
  private String displayName = "";
  private String note = "";
  private String title = "";
  private String department = "";
  private String jobTitle = "";
  private String company = "";
  /**
   * The five lists are created here and never replaced. Getters return these same instances, so a
   * caller's changes to a returned list change the record.
   */
  private List<TripleRecord> phones = new ArrayList();
  private String sortKey = "";
  private String lookupKey = "";
  private List<TenFieldRecord> emails = new ArrayList();
  private List<TenFieldRecord> addresses = new ArrayList();
  private List<TenFieldRecord> ims = new ArrayList();
  private String birthday = "";
  private String anniversary = "";
  private String website = "";
  private String nickname = "";
  private String photo = "";
  private List<PairRecord> events = new ArrayList();
  private String sourceId = "";
  /**
   * Besides its getter, rawId is the only field getSize uses.
   */
  private long rawId = 0L;
  private int visibility = 0;
  private String accountName = "";
  private String accountType = "";
  private String accountId = "";
  private String dataVersion = "";
  private String deleted = "";
  private String sync1 = "";
  private String sync2 = "";
  private String sync3 = "";
  private String sync4 = "";
  private String familyName = "";
  private String givenName = "";
  private String phoneticFamily = "";
  private String phoneticGiven = "";
  private String phoneticMiddle = "";
  private String aggregationMode = "";
  private String groupId = "";
  private String groups = "";
  private String contactHash = "";

  public final String getPhotoUrl()
  {
    return this.photoUri;
  }

  public final void setPhotoUrl(String photoUri)
  {
    this.photoUri = photoUri;
  }

  public final String getOrganization()
  {
    return this.organization;
  }

  public final void setOrganization(String organization)
  {
    this.organization = organization;
  }

  public final long getLastUpdated()
  {
    return this.lastUpdated;
  }

  public final void setLastUpdated(long lastUpdated)
  {
    this.lastUpdated = lastUpdated;
  }

  public final String getStarred()
  {
    return this.starred;
  }

  public final void setStarred(String starred)
  {
    this.starred = starred;
  }

  public final String getDisplayName()
  {
    return this.displayName;
  }

  public final void setDisplayName(String displayName)
  {
    this.displayName = displayName;
  }

  public final String getNote()
  {
    return this.note;
  }

  public final void setNote(String note)
  {
    this.note = note;
  }

  public final String getTitle()
  {
    return this.title;
  }

  public final void setTitle(String title)
  {
    this.title = title;
  }

  public final String getDepartment()
  {
    return this.department;
  }

  public final void setDepartment(String department)
  {
    this.department = department;
  }

  public final String getJobTitle()
  {
    return this.jobTitle;
  }

  public final void setJobTitle(String jobTitle)
  {
    this.jobTitle = jobTitle;
  }

  public final String getCompany()
  {
    return this.company;
  }

  public final void setCompany(String company)
  {
    this.company = company;
  }

  public final List<TripleRecord> getPhones()
  {
    return this.phones;
  }

  /**
   * Appends after the existing entries and never clears first, so adding the same list twice
   * stores duplicates. A null argument throws NullPointerException from ArrayList.addAll; the same
   * holds for addEmails, addAddresses, addIms and addEvents.
   */
  public final void addPhones(List<TripleRecord> phones)
  {
    this.phones.addAll(phones);
  }

  public final void addPhone(TripleRecord phone)
  {
    this.phones.add(phone);
  }

  public final String getSortKey()
  {
    return this.sortKey;
  }

  public final void setSortKey(String sortKey)
  {
    this.sortKey = sortKey;
  }

  public final String getLookupKey()
  {
    return this.lookupKey;
  }

  public final void setLookupKey(String lookupKey)
  {
    this.lookupKey = lookupKey;
  }

  public final List<TenFieldRecord> getEmails()
  {
    return this.emails;
  }

  public final void addEmails(List<TenFieldRecord> emails)
  {
    this.emails.addAll(emails);
  }

  public final void addEmail(TenFieldRecord email)
  {
    this.emails.add(email);
  }

  public final List<TenFieldRecord> getAddresses()
  {
    return this.addresses;
  }

  public final void addAddresses(List<TenFieldRecord> addresses)
  {
    this.addresses.addAll(addresses);
  }

  public final void addAddress(TenFieldRecord address)
  {
    this.addresses.add(address);
  }

  public final List<TenFieldRecord> getIms()
  {
    return this.ims;
  }

  public final void addIms(List<TenFieldRecord> ims)
  {
    this.ims.addAll(ims);
  }

  public final void addIm(TenFieldRecord im)
  {
    this.ims.add(im);
  }

  public final String getBirthday()
  {
    return this.birthday;
  }

  public final void setBirthday(String birthday)
  {
    this.birthday = birthday;
  }

  public final String getAnniversary()
  {
    return this.anniversary;
  }

  public final void setAnniversary(String anniversary)
  {
    this.anniversary = anniversary;
  }

  public final String getWebsite()
  {
    return this.website;
  }

  public final void setWebsite(String website)
  {
    this.website = website;
  }

  public final String getNickname()
  {
    return this.nickname;
  }

  public final void setNickname(String nickname)
  {
    this.nickname = nickname;
  }

  public final String getPhotoPath()
  {
    return this.photo;
  }

  public final void setPhotoPath(String photo)
  {
    this.photo = photo;
  }

  public final List<PairRecord> getEvents()
  {
    return this.events;
  }

  public final void addEvents(List<PairRecord> events)
  {
    this.events.addAll(events);
  }

  public final void addEvent(PairRecord event)
  {
    this.events.add(event);
  }

  public final String getSourceId()
  {
    return this.sourceId;
  }

  public final void setSourceId(String sourceId)
  {
    this.sourceId = sourceId;
  }

  public final long getRawId()
  {
    return this.rawId;
  }

  public final void setRawId(long rawId)
  {
    this.rawId = rawId;
  }

  public final int getVisibility()
  {
    return this.visibility;
  }

  public final void setVisibility(int visibility)
  {
    this.visibility = visibility;
  }

  public final String getAccountName()
  {
    return this.accountName;
  }

  public final void setAccountName(String accountName)
  {
    this.accountName = accountName;
  }

  public final String getAccountType()
  {
    return this.accountType;
  }

  public final void setAccountType(String accountType)
  {
    this.accountType = accountType;
  }

  public final String getAccountId()
  {
    return this.accountId;
  }

  public final void setAccountId(String accountId)
  {
    this.accountId = accountId;
  }

  public final String getDataVersion()
  {
    return this.dataVersion;
  }

  public final void setDataVersion(String dataVersion)
  {
    this.dataVersion = dataVersion;
  }

  public final String getDeleted()
  {
    return this.deleted;
  }

  public final void setDeleted(String deleted)
  {
    this.deleted = deleted;
  }

  public final String getSync1()
  {
    return this.sync1;
  }

  public final void setSync1(String sync1)
  {
    this.sync1 = sync1;
  }

  public final String getSync2()
  {
    return this.sync2;
  }

  public final void setSync2(String sync2)
  {
    this.sync2 = sync2;
  }

  public final String getSync3()
  {
    return this.sync3;
  }

  public final void setSync3(String sync3)
  {
    this.sync3 = sync3;
  }

  public final String getSync4()
  {
    return this.sync4;
  }

  public final void setSync4(String sync4)
  {
    this.sync4 = sync4;
  }

  public final String getFamilyName()
  {
    return this.familyName;
  }

  public final void setFamilyName(String familyName)
  {
    this.familyName = familyName;
  }

  public final String getGivenName()
  {
    return this.givenName;
  }

  public final void setGivenName(String givenName)
  {
    this.givenName = givenName;
  }

  public final String getPhoneticFamily()
  {
    return this.phoneticFamily;
  }

  public final void setPhoneticFamily(String phoneticFamily)
  {
    this.phoneticFamily = phoneticFamily;
  }

  public final String getPhoneticGiven()
  {
    return this.phoneticGiven;
  }

  public final void setPhoneticGiven(String phoneticGiven)
  {
    this.phoneticGiven = phoneticGiven;
  }

  public final String getPhoneticMiddle()
  {
    return this.phoneticMiddle;
  }

  public final void setPhoneticMiddle(String phoneticMiddle)
  {
    this.phoneticMiddle = phoneticMiddle;
  }

  public final String getAggregationMode()
  {
    return this.aggregationMode;
  }

  public final void setAggregationMode(String aggregationMode)
  {
    this.aggregationMode = aggregationMode;
  }

  public final String getGroupId()
  {
    return this.groupId;
  }

  public final void setGroupId(String groupId)
  {
    this.groupId = groupId;
  }

  public final String getGroups()
  {
    return this.groups;
  }

  public final void setGroups(String groups)
  {
    this.groups = groups;
  }

  public final String getContactHash()
  {
    return this.contactHash;
  }

  public final void setContactHash(String contactHash)
  {
    this.contactHash = contactHash;
  }

  @Override
  public final long getSize()
  {
    // Adds a fixed 1024 to the raw id, so a record with rawId 42 reports 1066; the text fields
    // play no part.
    return 1024L + this.rawId;
  }

  /**
   * Counts the characters of most string fields plus the printed form of the five lists, then adds
   * 10. Left out are photoUri, organization, sync3, sync4, the name and phonetic parts,
   * aggregation mode, group id, groups, contact hash, lastUpdated, visibility and rawId. For an
   * empty record each list prints as [] (2 characters), so the result is 10 + 10 = 20. A null
   * field counts as the four characters of "null".
   */
  public final int getEstimatedSize()
  {
    return (this.starred + this.displayName + this.note + this.title + this.department + this.jobTitle + this.company + this.sortKey + this.lookupKey + this.birthday + this.anniversary + this.website + this.nickname + this.photo + this.sourceId + this.accountName + this.accountType + this.accountId + this.dataVersion + this.deleted + this.sync1 + this.sync2 + this.phones.toString() + this.emails.toString() + this.addresses.toString() + this.ims.toString() + this.events.toString()).length() + 10;
  }

  @Override
  public String toString()
  {
    // Tab pairs separate the display name, the printed phone list and the printed IM list; no
    // other field appears.
    return this.displayName + "\t\t" + this.phones + "\t\t" + this.ims;
  }

  /**
   * Builds a new ContactsItem on each call. If anything in the try block throws, the error is only
   * logged and the partly filled item is still returned.
   */
  public final ContactsItem toContactsItem()
  {
    ContactsItem contactsItem = new ContactsItem();
    try
    {
      // The contact id slot receives the starred flag: exactly the string "1" gives 1, and any
      // other value gives 0.
      if (this.starred.equals("1"))
      	contactsItem.setContactId(1);
      else
    	contactsItem.setContactId(0);
      // setSyncStatus is called here with getState and again further down with getDone; the
      // getDone call comes last.
      contactsItem.setSyncStatus(getState());
      contactsItem.setState(getState());
      contactsItem.setDisplayName(this.displayName);
      contactsItem.setOrganization(this.organization);
      // One variable is reused: first it collects the name of each phone entry, then it is
      // replaced by a new list of IM entry names.
      Object names = new ArrayList();
      Iterator iterator = this.phones.iterator();
      while (iterator.hasNext())
        ((List)names).add(((TripleRecord)iterator.next()).getName());
      contactsItem.setPhoneNumbers((List)names);
      names = new ArrayList();
      iterator = this.ims.iterator();
      while (iterator.hasNext())
        ((List)names).add(((TenFieldRecord)iterator.next()).getName());
      // The IM entry names are what go into the item's groups field.
      contactsItem.setGroups((List)names);
	  String str = this.displayName;
      // The display name is set a second time, with null turned into an empty string.
      if (str == null)
          str = "";
      contactsItem.setSyncStatus(getDone());
      // The CloudItem error code goes into the sync mode slot.
      contactsItem.setSyncMode(getErrorCode());
      contactsItem.setDisplayName(str);
    }
    catch (Exception e)
    {
      // Only a fixed debug text is logged; the exception's details are not included.
      e.getMessage();
      KLog.debug(KLogFeature.alone, new StringBuilder("ContactsDBItem 转为 ContactsItem 出错").append("").toString());
    }
    return contactsItem;
  }
}
