/*
 * A DetailItem carrying a section's title, key, contacts list, start and size.
 */
package com.drarivik.kbackup.adapter;

import java.util.List;

public final class SectionInfo extends DetailItem {
    public String sectionTitle;
    public String sectionKey;
    public List<String> contacts;
    public int sectionStart;
    public int sectionSize;
}
