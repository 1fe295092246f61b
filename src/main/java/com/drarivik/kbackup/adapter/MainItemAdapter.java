/*
 * Binds backup-category items to rows of the main list. Each getView call reuses or inflates a
 * row, copies the item's type, status and count into an ItemViewState, picks drawables by type and
 * status, and then sets the label, icons, progress ring, badge and delete button on the cached
 * ItemViewHolder views. Type 0 is the "more" row, with fixed green visuals and a new-version tip
 * read from BackupPrefs. The edit mode and the click listener are static, so every instance of
 * this adapter shares them, and a change only shows on rows bound after it. Rows whose visibility
 * is not 2 or 3 are still bound but set to GONE.
 */
package com.drarivik.kbackup.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.drarivik.kbackup.KBackupApplication;
import com.drarivik.kbackup.R;
import com.drarivik.kbackup.config.BackupPrefs;
import com.drarivik.kbackup.define.BackupTypeNames;
import com.drarivik.kbackup.define.BackupTypes;

import java.util.List;

public final class MainItemAdapter extends BaseListAdapter<ListItem> {

    /**
     * Shared by all instances, and the last setListener call replaces it; while it is null, delete
     * clicks do nothing.
     */
    static OnItemClickListener listener = null;

    /**
     * Reported to the listener with the row position on each delete click; it is set once in the
     * constructor.
     */
    int groupId = 0;
    /**
     * Fetched on the first bind of the "more" row and reused on later binds.
     */
    BackupPrefs backupManager = null;

    public static void setEditMode(boolean editMode) {
        MainItemAdapter.editMode = editMode;
    }

    /**
     * When true, the "more" row is hidden, and rows with status 1 or 3 show the delete button in
     * place of their badge.
     */
    static boolean editMode = false;
    /**
     * The list given to the constructor, read by getItemType for its bounds check and lookup.
     */
    private List<ListItem> items2 = null;

    public MainItemAdapter(Context context, List<ListItem> items, int groupId) {
        super(context, items);
        this.items2 = items;
        this.groupId = groupId;
    }


    public static void setListener(OnItemClickListener listener) {
        MainItemAdapter.listener = listener;
    }
    
	/**
	 * Every view property touched here is set on every path, where the code allows it, because a
	 * recycled row still carries the settings from whatever item it showed last.
	 */
	@Override
	public final View getView(final int position, View convertView, ViewGroup parent) {
		final ListItem item = getItem(position);
		ItemViewHolder holder;
		if (convertView == null) {
		    // The parent is passed only for layout parameters; the list attaches the row itself,
		    // so the row is not attached here.
		    convertView = getInflater().inflate(R.layout.fragment_main_item, parent, false);
		    holder = new ItemViewHolder(convertView);
		    convertView.setTag(holder);
		} else {
		    // A recycled row always carries a holder, because each row is tagged with its holder
		    // as soon as it is inflated.
		    holder = (ItemViewHolder) convertView.getTag();
		}
		
		// The click listener is replaced on every bind because a recycled row now stands for a new
		// position. The static listener is read at click time, so a later setListener call still
		// applies to rows bound earlier.
		holder.deleteButton.setOnClickListener(new View.OnClickListener() {
		    @Override
		    public void onClick(View v) {
		        if (null != listener) {
		            listener.onItemClick(groupId, position);
		        }
		    }		            
		});
		
		// Type 0 is the "more" entry. Its icon, ring and title are fixed, and it never shows a
		// badge, a progress ring or a delete button.
		if (0 == item.type) {
		    holder.tipsIcon.setVisibility(View.GONE);
		    holder.tipsText.setVisibility(View.GONE);
		    holder.title.setText(R.string.backup_more);
		    holder.cycleIcon.setVisibility(View.VISIBLE);
		    holder.cycleIcon.setImageResource(R.drawable.cycle_green);
		    holder.progressView.setVisibility(View.INVISIBLE);
		    holder.icon.setImageResource(R.drawable.icon_green_more);
		    holder.deleteButton.setVisibility(View.INVISIBLE);
		    if (editMode) {
		        // In edit mode the "more" row is hidden, whatever its visibility value.
		        convertView.setVisibility(View.GONE);
		    } else {
		        // 只有 visibility 为 2 或 3 的项在主列表上显示
		        if (2 != item.visibility && 3 != item.visibility) {
		            convertView.setVisibility(View.GONE);
		        } else {
		            convertView.setVisibility(View.VISIBLE);
		            View newTip = holder.newTipView;
		            // Created lazily here because only the "more" row needs the preferences.
		            if (null == backupManager) {
		                backupManager = BackupPrefs.getInstance(KBackupApplication.mContext);
		            }

		            // The tip is marked as shown during the same bind that first reveals it. After
		            // that, while the flag stays 1, neither branch sets the tip's visibility, so
		            // the tip keeps whatever state the view last had.
		            if (1 == backupManager.getNewVersionFlag()) {
		                if (!backupManager.isShowedNewFlag()) {
		                    newTip.setVisibility(View.VISIBLE);
		                    BackupPrefs.getInstance(KBackupApplication.mContext).markShowedNewFlag();
		                }
		            } else {
		                newTip.setVisibility(View.GONE);
		            }
		        }
		    }
		} else {
		    // A fresh state object is made on each bind, so iconRes and cycleRes start at 0.
		    ItemViewState state = new ItemViewState();
		    state.type = item.type;
		    state.status = item.status;
		    state.count = item.count;
		    // Every listed type follows the same pattern. Status 1 gives a blue icon and blue
		    // ring, 3 a green icon and green ring, 2 a gray icon with a blue-gray ring, and 4 a
		    // gray icon with a green-gray ring. For example, type 13 with status 3 gives
		    // icon_green_app and cycle_green. Any other type or status leaves both resources at 0.
		    switch(state.type) {
		    case 10:
		        if (1 == item.status) {
		            state.iconRes = R.drawable.icon_blue_bookmark;
		            state.cycleRes = R.drawable.cycle_blue;
		        } else if (3 == item.status) {
		            state.iconRes = R.drawable.icon_green_bookmark;
		            state.cycleRes = R.drawable.cycle_green;
		        } else if (2 == item.status) {
		            state.iconRes = R.drawable.icon_gray_bookmark;
		            state.cycleRes = R.drawable.cycle_blue_gray;
		        } else if (4 == item.status) {
		            state.iconRes = R.drawable.icon_gray_bookmark;
		            state.cycleRes = R.drawable.cycle_green_gray;
		        }
		        break;
		    case 13:
		        if (1 == item.status) {
		            state.iconRes = R.drawable.icon_blue_app;
		            state.cycleRes = R.drawable.cycle_blue;
		        } else if (3 == item.status) {
		            state.iconRes = R.drawable.icon_green_app;
		            state.cycleRes = R.drawable.cycle_green;
		        } else if (2 == item.status) {
		            state.iconRes = R.drawable.icon_gray_app;
		            state.cycleRes = R.drawable.cycle_blue_gray;
		        } else if (4 == item.status) {
		            state.iconRes = R.drawable.icon_gray_app;
		            state.cycleRes = R.drawable.cycle_green_gray;
		        }
		        break;
		    case 9:
		        if (1 == item.status) {
		            state.iconRes = R.drawable.icon_blue_alarm;
		            state.cycleRes = R.drawable.cycle_blue;
		        } else if (3 == item.status) {
		            state.iconRes = R.drawable.icon_green_alarm;
		            state.cycleRes = R.drawable.cycle_green;
		        } else if (2 == item.status) {
		            state.iconRes = R.drawable.icon_gray_alarm;
		            state.cycleRes = R.drawable.cycle_blue_gray;
		        } else if (4 == item.status) {
		            state.iconRes = R.drawable.icon_gray_alarm;
		            state.cycleRes = R.drawable.cycle_green_gray;
		        }
		        break;
		    case 4:
		        if (1 == item.status) {
		            state.iconRes = R.drawable.icon_blue_calendar;
		            state.cycleRes = R.drawable.cycle_blue;
		        } else if (3 == item.status) {
		            state.iconRes = R.drawable.icon_green_calendar;
		            state.cycleRes = R.drawable.cycle_green;
		        } else if (2 == item.status) {
		            state.iconRes = R.drawable.icon_gray_calendar;
		            state.cycleRes = R.drawable.cycle_blue_gray;
		        } else if (4 == item.status) {
		            state.iconRes = R.drawable.icon_gray_calendar;
		            state.cycleRes = R.drawable.cycle_green_gray;
		        }
		        break;
		    case 7:
		        if (1 == item.status) {
		            state.iconRes = R.drawable.icon_blue_dictionary;
		            state.cycleRes = R.drawable.cycle_blue;
		        } else if (3 == item.status) {
		            state.iconRes = R.drawable.icon_green_dictionary;
		            state.cycleRes = R.drawable.cycle_green;
		        } else if (2 == item.status) {
		            state.iconRes = R.drawable.icon_gray_dictionary;
		            state.cycleRes = R.drawable.cycle_blue_gray;
		        } else if (4 == item.status) {
		            state.iconRes = R.drawable.icon_gray_dictionary;
		            state.cycleRes = R.drawable.cycle_green_gray;
		        }
		        break;
		    case 14:
		        if (1 == item.status) {
		            state.iconRes = R.drawable.icon_blue_music;
		            state.cycleRes = R.drawable.cycle_blue;
		        } else if (3 == item.status) {
		            state.iconRes = R.drawable.icon_green_music;
		            state.cycleRes = R.drawable.cycle_green;
		        } else if (2 == item.status) {
		            state.iconRes = R.drawable.icon_gray_music;
		            state.cycleRes = R.drawable.cycle_blue_gray;
		        } else if (4 == item.status) {
		            state.iconRes = R.drawable.icon_gray_music;
		            state.cycleRes = R.drawable.cycle_green_gray;
		        }
		        break;
		    case 12:
		        if (1 == item.status) {
		            state.iconRes = R.drawable.icon_blue_photo;
		            state.cycleRes = R.drawable.cycle_blue;
		        } else if (3 == item.status) {
		            state.iconRes = R.drawable.icon_green_photo;
		            state.cycleRes = R.drawable.cycle_green;
		        } else if (2 == item.status) {
		            state.iconRes = R.drawable.icon_gray_photo;
		            state.cycleRes = R.drawable.cycle_blue_gray;
		        } else if (4 == item.status) {
		            state.iconRes = R.drawable.icon_gray_photo;
		            state.cycleRes = R.drawable.cycle_green_gray;
		        }
		        break;
		    case 3:
                if (1 == item.status) {
                    state.iconRes = R.drawable.icon_blue_calllog;
                    state.cycleRes = R.drawable.cycle_blue;
                } else if (3 == item.status) {
                    state.iconRes = R.drawable.icon_green_calllog;
                    state.cycleRes = R.drawable.cycle_green;
                } else if (2 == item.status) {
                    state.iconRes = R.drawable.icon_gray_calllog;
                    state.cycleRes = R.drawable.cycle_blue_gray;
                } else if (4 == item.status) {
                    state.iconRes = R.drawable.icon_gray_calllog;
                    state.cycleRes = R.drawable.cycle_green_gray;
                }
                break;               
            case 1:
                if (1 == item.status) {
                    state.iconRes = R.drawable.icon_blue_contacts;
                    state.cycleRes = R.drawable.cycle_blue;
                } else if (3 == item.status) {
                    state.iconRes = R.drawable.icon_green_contacts;
                    state.cycleRes = R.drawable.cycle_green;
                } else if (2 == item.status) {
                    state.iconRes = R.drawable.icon_gray_contacts;
                    state.cycleRes = R.drawable.cycle_blue_gray;
                } else if (4 == item.status) {
                    state.iconRes = R.drawable.icon_gray_contacts;
                    state.cycleRes = R.drawable.cycle_green_gray;
                }
                break;
            case 2:
                if (1 == item.status) {
                    state.iconRes = R.drawable.icon_blue_sms;
                    state.cycleRes = R.drawable.cycle_blue;
                } else if (3 == item.status) {
                    state.iconRes = R.drawable.icon_green_sms;
                    state.cycleRes = R.drawable.cycle_green;
                } else if (2 == item.status) {
                    state.iconRes = R.drawable.icon_gray_sms;
                    state.cycleRes = R.drawable.cycle_blue_gray;
                } else if (4 == item.status) {
                    state.iconRes = R.drawable.icon_gray_sms;
                    state.cycleRes = R.drawable.cycle_green_gray;
                }
                break;
		    }
		    
		    // The title string comes from the type alone, not from the status.
		    state.label = BackupTypeNames.getTypeNameResId(item.type);
		    {                
	            holder.title.setText(state.label);
	            holder.icon.setImageResource(state.iconRes);
	            holder.cycleIcon.setImageResource(state.cycleRes);
	            // The progress ring appears only for status 4, the one case where item.progress
	            // holds a completion percentage; every other status hides it and leaves its space
	            // in the layout.
	            if (4 == state.status) {
	                holder.progressView.setVisibility(View.VISIBLE);
	                holder.progressView.setProgress(item.progress);
	            } else {
	                holder.progressView.setVisibility(View.INVISIBLE);
	            }
	            
	            // Statuses 2 and 4 share the blue badge background. Only status 4 writes the
	            // count, for example "12" for count 12, and shows the badge.
	            if (2 == state.status || 4 == state.status) {
	                if (2 == state.status) {
	                    holder.tipsText.setBackgroundResource(R.drawable.tips_blue);
	                    holder.tipsText.setVisibility(View.INVISIBLE);
	                } else {
	                    holder.tipsText.setVisibility(View.VISIBLE);
	                    holder.tipsText.setBackgroundResource(R.drawable.tips_blue);
	                    holder.tipsText.setText("" + state.count);
	                }
	                // The check-mark icon is hidden for both statuses 2 and 4, whether or not the
	                // count badge shows.
	                holder.tipsIcon.setVisibility(View.INVISIBLE);
	            } else if (3 == state.status) {
	                // Status 3 shows only the tips icon and no count.
	                holder.tipsIcon.setVisibility(View.VISIBLE);
	                holder.tipsText.setVisibility(View.INVISIBLE);
	            } else if (1 == state.status && state.count > 0) {
	                holder.tipsIcon.setVisibility(View.INVISIBLE);
	                holder.tipsText.setBackgroundResource(R.drawable.tips_blue);
	                holder.tipsText.setText("" + state.count);
	                holder.tipsText.setVisibility(View.VISIBLE);
	            } else {
	                holder.tipsIcon.setVisibility(View.INVISIBLE);
	                holder.tipsText.setVisibility(View.INVISIBLE);
	            }
	            
	            // This comes after the badge logic so that it can override it. In edit mode, rows
	            // with status 1 or 3 hide both badge views and show the delete button, and every
	            // other row hides the delete button.
	            if (editMode && (1 == item.status || 3 == item.status)) {
	                holder.tipsIcon.setVisibility(View.INVISIBLE);
	                holder.tipsText.setVisibility(View.INVISIBLE);
	                holder.deleteButton.setVisibility(View.VISIBLE);
                } else {
                    holder.deleteButton.setVisibility(View.INVISIBLE);
                }
	            
	            // Cleared here because a recycled row may have shown the tip while it held the
	            // "more" entry.
	            holder.newTipView.setVisibility(View.GONE);
	            
	            // The same filter as for the "more" row: only visibility 2 or 3 keeps the row on
	            // screen, and any other value collapses it with GONE.
	            if (2 != item.visibility && 3 != item.visibility) {
	                convertView.setVisibility(View.GONE);
	            } else {
	                convertView.setVisibility(View.VISIBLE);
	            }
            }
		}
		return  convertView;
	}
	
	/**
	 * Returns the type of the item at position, or -1 when position is out of range. For example,
	 * with 5 items, position 5 or -1 gives -1.
	 */
	public final int getItemType(int position) {
	    if (0 <= position && position < items2.size()) {
	        return items2.get(position).type;
	    } else {
	        return -1;
	    }
	}
    
	/**
	 * Type 0, the "more" entry, is accepted without a lookup. Any other type counts as supported
	 * only if it appears in BackupTypes.allTypeIds, which is searched in order until the first
	 * match.
	 */
	public static boolean isSupportedType(int type) {
	    if (0 == type) {
	        return true;
	    }
	    
	    boolean ret = false;
	    
	    for(int i=0; i<BackupTypes.allTypeIds.length; i++){
	        if (BackupTypes.allTypeIds[i] == type) {
	            ret = true;
	            break;
	        }
	    }
	    return ret;
	}
	
}
