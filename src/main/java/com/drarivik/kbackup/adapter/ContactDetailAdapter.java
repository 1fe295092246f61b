/*
 * Shows contact rows of a detail list and maps index-bar sections to row positions. Both
 * getPositionForSection and getContactItem read only group 0 of children. createChildHolder turns
 * on the contacts section inside a shared child row layout and hides the other data-type sections.
 * bindChildHolder then fills that holder from a ContactItem and loads the photo through the image
 * cache set on the view.
 */
package com.drarivik.kbackup.adapter;

import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drarivik.kbackup.R;
import com.drarivik.kbackup.ui.widget.CircleImageView;
import com.drarivik.kbackup.ui.widget.networkimageview.DetailBitmapWorker;

import java.util.List;

public final class ContactDetailAdapter extends BaseDetailAdapter {
    /**
     * Scans contacts in list order and returns the first index in the section, or -1 if none is.
     * Section '#' takes non-favorites whose name is empty or starts with a non-ASCII-letter
     * character. A letter section takes non-favorites whose uppercased first char equals it, e.g.
     * section 'B' matches "bob". Section 9734 takes favorites with a non-empty name; a favorite
     * with an empty name matches no section.
     */
    public final int getPositionForSection(int section) {
        // The cast assumes group 0 holds ContactItem objects; any other element type throws
        // ClassCastException when it is read.
        List<ContactItem> contacts = (List<ContactItem>) children.get(0);
        for (int i = 0; i < contacts.size(); i++) {
            ContactItem contact = contacts.get(i);
            String name = contact.name;
            if (!TextUtils.isEmpty(name)) {
                // Only the first char is tested, so a name like "Émile" lands in '#' because the
                // pattern accepts ASCII letters only.
                String firstLetter = name.substring(0, 1);
                if (section == '#') {
                    if (!firstLetter.matches("[a-zA-Z]") && !contact.favorite) {
                        return i;
                    }
                } else if (firstLetter.matches("[a-zA-Z]") && !contact.favorite) {
                    if (name.toUpperCase().charAt(0) == section) {
                        return i;
                    }
                } else if (section == 9734 && contact.favorite) {
                    // 9734 is the star section of favorite contacts
                    return i;
                }
            } else if (section == '#' && !contact.favorite) {
                return i;
            }
        }
        // Also returned when group 0 is empty.
        return -1;
    }

    /**
     * Reads group 0 only; position must be within its bounds or the list throws.
     */
    public final ContactItem getContactItem(int position) {
        return (ContactItem) children.get(0).get(position);
    }

    public ContactDetailAdapter(SparseArray<ContactGroup> groupDataList, SparseArray<List<ContactItem>> childDataList, boolean hideCheckbox, boolean showProgress, int mode) {
        super(groupDataList, childDataList, hideCheckbox, showProgress);
        this.mode = mode;
        this.contentType = 1;
    }

	/**
	 * Builds a holder for a child row layout that carries one section per data type. The contacts
	 * section is shown and the other six are set GONE, so the row shows only contact fields.
	 */
	protected final DetailViewHolder createChildHolder(View convertView) {
		ContactViewHolder holder;
		// group layout(root container)
		holder = new ContactViewHolder();
		holder.clickArea = convertView.findViewById(R.id.detail_layout_contacts);
		holder.clickArea.setVisibility(View.VISIBLE);
		convertView.findViewById(R.id.detail_layout_sms).setVisibility(View.GONE);
		convertView.findViewById(R.id.detail_layout_calllog).setVisibility(View.GONE);
		convertView.findViewById(R.id.detail_layout_alarm).setVisibility(View.GONE);
		convertView.findViewById(R.id.detail_layout_browser_bookmark).setVisibility(View.GONE);
		convertView.findViewById(R.id.detail_layout_calendar).setVisibility(View.GONE);
		convertView.findViewById(R.id.detail_layout_dictionary).setVisibility(View.GONE);
		// detail contact text
		holder.nameView = (TextView) holder.clickArea.findViewById(R.id.text_contact_name);
		holder.numberView = (TextView) holder.clickArea.findViewById(R.id.text_contact_number);
		// detail contact image
		holder.collectView = (ImageView) holder.clickArea.findViewById(R.id.iv_contact_collect);
		// load image icon
		holder.photoView = (CircleImageView) holder.clickArea.findViewById(R.id.iv_contact_photo);
		// The photo view gets the adapter's image cache before bindChildHolder ever calls
		// loadBitmap on it.
		holder.photoView.setImageCache(imageCache);
		// container is looked up on the whole row, not inside the contacts section like the other
		// views.
		holder.container = (LinearLayout)convertView.findViewById(R.id.detail_linear_layout);
		return holder;
	}

    @Override
	protected final void bindChildHolder(DetailViewHolder viewHolder, DetailItem detailItem) {
		ContactViewHolder contactViewHolder = (ContactViewHolder) viewHolder;
		// A null holder, or one without a photo view, is skipped and the row stays unbound.
		if (contactViewHolder != null && contactViewHolder.photoView != null) {
			ContactItem contactItem = (ContactItem) detailItem;
			contactViewHolder.nameView.setText(contactItem.name);
			
			// The number falls back to alternateNumber, then to an empty string, so a reused row
			// never keeps the previous contact's number.
			if (!TextUtils.isEmpty(contactItem.number)) {
				contactViewHolder.numberView.setText(contactItem.number);
			} else if (!TextUtils.isEmpty(contactItem.alternateNumber)){
				contactViewHolder.numberView.setText(contactItem.alternateNumber);
			} else {
				contactViewHolder.numberView.setText("");
			}
			
			if (contactItem.favorite) {
				contactViewHolder.collectView.setVisibility(View.VISIBLE);
			} else {
				// INVISIBLE rather than GONE keeps the star's space in the layout.
				contactViewHolder.collectView.setVisibility(View.INVISIBLE);
			}
			
			// getDimension returns pixels as a float and the cast truncates, e.g. 40.5 becomes 40.
			int width = (int) this.context.getResources().getDimension(R.dimen.contact_photo_width);
			int height = (int) this.context.getResources().getDimension(R.dimen.contact_photo_height);
			DetailBitmapWorker photoWorker = new DetailBitmapWorker(contactItem.photoPath, width, height, false);
			// The worker is built from photoPath, while the first entry of paths is the key passed
			// to loadBitmap.
			contactViewHolder.photoView.loadBitmap(contactItem.paths.get(0), photoWorker);
		}
	}
}
