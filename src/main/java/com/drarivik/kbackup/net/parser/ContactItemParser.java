/*
 * Parses one contact object from a JSON backup stream into a Property holding a ContactRecord.
 * parse delegates to readContactItem, which copies plain fields straight to ContactRecord setters
 * and splits the packed phone, addr, imlist, email and event strings into TripleRecord,
 * TenFieldRecord and PairRecord entries. The reader is always closed over the object so the caller
 * continues at the next item.
 */
package com.drarivik.kbackup.net.parser;

import com.drarivik.common.utils.Log.KLog;
import com.drarivik.common.utils.Log.KLog.KLogFeature;
import com.drarivik.kbackup.backup.ContactRecord;
import com.drarivik.kbackup.backup.PairRecord;
import com.drarivik.kbackup.backup.TenFieldRecord;
import com.drarivik.kbackup.backup.TripleRecord;
import com.drarivik.kbackup.net.request.Property;
import com.drarivik.user.core.net.utils.JsonReader;
import com.drarivik.user.core.net.utils.JsonToken;

import java.io.IOException;

public final class ContactItemParser implements ItemParser<ContactRecord> {

	@Override
	public Property<ContactRecord> parse(JsonReader reader) {
		return readContactItem(reader);
	}

	// Multi-value fields list their entries separated by "\$" and the parts of an entry by "\#".
	private static Property<ContactRecord> readContactItem(JsonReader reader) {
		// The reader always leaves the object before returning. "url" and "deleted" are stored on the
		// Property, and every other field goes on the ContactRecord.
		Property<ContactRecord> prop = new Property<ContactRecord>();
		ContactRecord contact = new ContactRecord();
		try {
			reader.beginObject();
			while (reader.hasNext()) {
				try {
					String name = reader.nextName();
					// A JSON null is skipped and the matching contact field keeps its initial
					// value.
					if (reader.peek() == JsonToken.NULL) {
						reader.skipValue();
						continue;
					}
					if (name.equals("gkey")) {
						contact.setGroupId(reader.nextString());
					} else if (name.equals("key")) {
						contact.setKey(reader.nextString());
					} else if (name.equals("name")) {
						contact.setDisplayName(reader.nextString());
					} else if (name.equals("familyname")) {
						contact.setFamilyName(reader.nextString());
					} else if (name.equals("givenname")) {
						contact.setGivenName(reader.nextString());
					} else if (name.equals("middlename")) {
						contact.setPhoneticMiddle(reader.nextString());
					} else if (name.equals("prefix")) {
						contact.setPhoneticGiven(reader.nextString());
					} else if (name.equals("suffix")) {
						contact.setPhoneticFamily(reader.nextString());
					} else if (name.equals("phone")) {
						String tmp = reader.nextString();
						// An empty string produces no entries; the same check guards each list
						// below.
						if (tmp != null && !tmp.isEmpty()) {
							// Phones use a different format from the other lists: spaces are
							// removed, entries are split on commas and parts on "&", so "555
							// 12&2&Work" becomes name "55512", path "2" and hash "Work".
							tmp = tmp.replace(" ", "");
							String[] values = tmp.split(",");
							for (String value : values) {
								TripleRecord record = new TripleRecord();
								// The limit of 3 keeps any further "&" inside the third part.
								String[] phone = value.split("&", 3);
								if (phone.length > 0) {
									record.setName(phone[0]);
									if (phone.length > 1) {
										record.setPath(phone[1]);
									}
									if (phone.length > 2) {
										record.setHash(phone[2]);
									}
								}
								// Only records whose isEmpty returns false are added.
								if (!record.isEmpty()) {
									contact.addPhone(record);
								}
							}
						}
					} else if (name.equals("addr")) {
						String tmp = reader.nextString();
						if (tmp != null && !tmp.isEmpty()) {
							String[] values = tmp.split("\\\\\\$");
							for (String value : values) {
								TenFieldRecord record = new TenFieldRecord();
								// With a limit of 10 the tenth part keeps any extra separators; an
								// entry with fewer than ten parts, such as a\#b, sets no fields on
								// its record.
								String[] address = value.split("\\\\#", 10);
								if (address.length > 9) {
									record.setName(address[0]);
									record.setPath(address[1]);
									record.setHash(address[2]);
									record.setSize(address[3]);
									record.setTime(address[4]);
									record.setType(address[5]);
									record.setFlag(address[6]);
									record.setExtra(address[7]);
									record.setIcon(address[8]);
									record.setState(address[9]);
								}

								if (!record.isEmpty()) {
									contact.addAddress(record);
								}
							}
						}
					} else if (name.equals("imlist")) {
						String tmp = reader.nextString();
						if (tmp != null && !tmp.isEmpty()) {
							String[] values = tmp.split("\\\\\\$");
							for (String value : values) {
								TenFieldRecord record = new TenFieldRecord();
								// An IM entry needs four parts; with fewer, no fields are set on
								// the record.
								String[] im = value.split("\\\\#", 4);
								if (im.length > 3) {
									record.setName(im[0]);
									record.setPath(im[1]);
									record.setHash(im[2]);
									record.setSize(im[3]);
								}
								if (!record.isEmpty()) {
									contact.addIm(record);
								}
							}
						}
					} else if (name.equals("email")) {
						String tmp = reader.nextString();
						if (tmp != null && !tmp.isEmpty()) {
							String[] values = tmp.split("\\\\\\$");
							for (String value : values) {
								TenFieldRecord record = new TenFieldRecord();
								// Emails take three parts, name, path and hash; a fourth separator
								// stays inside the hash.
								String[] email = value.split("\\\\#", 3);
								if (email.length > 2) {
									record.setName(email[0]);
									record.setPath(email[1]);
									record.setHash(email[2]);
								}
								if (!record.isEmpty()) {
									contact.addEmail(record);
								}
							}
						}
					} else if (name.equals("event")) {
						String tmp = reader.nextString();
						if (tmp != null && !tmp.isEmpty()) {
							String[] values = tmp.split("\\\\\\$");
							for (String value : values) {
								PairRecord record = new PairRecord();
								// Events need two parts, name and path; a single-part entry sets
								// nothing.
								String[] event = value.split("\\\\#", 2);
								if (event.length > 1) {
									record.setName(event[0]);
									record.setPath(event[1]);
								}
								if (!record.isEmpty()) {
									contact.addEvent(record);
								}
							}
						}
					} else if (name.equals("groups")) {
						// groups, web and the other single fields below are stored as read, with
						// no splitting.
						contact.setGroups(reader.nextString());
					} else if (name.equals("web")) {
						contact.setWebsite(reader.nextString());
					} else if (name.equals("nickname")) {
						contact.setNickname(reader.nextString());
					} else if (name.equals("organ")) {
						contact.setOrganization(reader.nextString());
					} else if (name.equals("title")) {
						contact.setTitle(reader.nextString());
					} else if (name.equals("note")) {
						contact.setNote(reader.nextString());
					} else if (name.equals("starred")) {
						contact.setStarred(String.valueOf(reader.nextInt()));
					} else if (name.equals("accountname")) {
						contact.setAccountName(reader.nextString());
					} else if (name.equals("accounttype")) {
						contact.setAccountType(reader.nextString());
					} else if (name.equals("aggmode")) {
						contact.setAggregationMode(String.valueOf(reader.nextInt()));
					} else if (name.equals("photosize")) {
						// photosize is read as a long into setRawId, and stype below as an int
						// into setVisibility.
						contact.setRawId(reader.nextLong());
					} else if (name.equals("stype")) {
						contact.setVisibility(reader.nextInt());
					} else if (name.equals("sourceid")) {
						contact.setSourceId(reader.nextString());
					} else if (name.equals("sync1")) {
						contact.setSync1(reader.nextString());
					} else if (name.equals("sync2")) {
						contact.setSync2(reader.nextString());
					} else if (name.equals("sync3")) {
						contact.setSync3(reader.nextString());
					} else if (name.equals("sync4")) {
						contact.setSync4(reader.nextString());
					} else if (name.equals("url")) {
						prop.setName(reader.nextString());
					} else if (name.equals("deleted")) {
						prop.setPriority(reader.nextInt());
					} else {
						reader.skipValue();
					}
				} catch (Exception e) {
					reader.skipValue();
					KLog.error(KLogFeature.scan, "readContactItemInfo internal: " + e);
				}
			}
			// Skipped if an exception escapes the loop, which returns the Property without its
			// ContactRecord.
			prop.setValue(contact);
		} catch (Exception e) {
			KLog.error(KLogFeature.scan, "readContactItemInfo external: " + e);
		} finally {
			// endObject in finally moves the reader past this contact even after errors; an
			// IOException from it is ignored.
			try {
				reader.endObject();
			} catch (IOException e) {
			}
		}
		return prop;
	}
}
