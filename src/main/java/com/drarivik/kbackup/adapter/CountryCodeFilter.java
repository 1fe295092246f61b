/*
 * Filters the country list by prefix on Filter's worker thread and pushes the matches back into
 * CountryCodeAdapter. performFiltering matches against allItems, captured from the adapter at
 * construction. publishResults sets the matches as the adapter's items, refreshes it and tells its
 * listener whether anything matched.
 */
package com.drarivik.kbackup.adapter;

import android.widget.Filter;

import com.drarivik.kbackup.activity.helper.CountryCodeHelper;

import java.util.ArrayList;
import java.util.List;

final class CountryCodeFilter extends Filter {
    final CountryCodeAdapter adapter;
    List<CountryCodeHelper.CountryCode> filteredItems = null;
    List<CountryCodeHelper.CountryCode> allItems = null;

    public CountryCodeFilter(CountryCodeAdapter adapter) {
        this.adapter = adapter;
        filteredItems = new ArrayList<CountryCodeHelper.CountryCode>();
        // Kept as the full list that every filter run starts from, even after the adapter's items
        // are replaced by matches.
        allItems = adapter.getItems();
    }

    protected final FilterResults performFiltering(CharSequence arrays) {
        // Matching is case-insensitive against lowercased title and name; a null constraint throws
        // NullPointerException here.
        String constraint = arrays.toString().toLowerCase();
        String title;
        String countryCodeNum;
        String countryName;
        FilterResults result = new FilterResults();
        // The one filteredItems list is reused on every call and passed on as the result.
        filteredItems.clear();

        for (int i = 0; i < allItems.size(); i++) {
            title = allItems.get(i).title.toLowerCase();
            countryCodeNum = "" + allItems.get(i).dialCode;
            countryName = allItems.get(i).name.toLowerCase();

            // An item is added once, at its first matching field: title, then dial code digits,
            // then name. E.g. "4" matches dial code 44, and an empty query matches every item.
            if (title.startsWith(constraint)) {
                filteredItems.add(allItems.get(i));
                continue;
            }

            if (countryCodeNum.startsWith(constraint)) {
                filteredItems.add(allItems.get(i));
                continue;
            }

            if (countryName.startsWith(constraint)) {
                filteredItems.add(allItems.get(i));
                continue;
            }
        }

        result.values = filteredItems;
        result.count = filteredItems.size();
        return result;
    }

    protected final void publishResults(CharSequence arg0, FilterResults filterResults) {
        // The unchecked cast holds because performFiltering always stores a list of CountryCode.
        adapter.setItems((List<CountryCodeHelper.CountryCode>) filterResults.values);
        adapter.notifyDataSetChanged();
        if (adapter.listener != null) {
            // A count of 0 calls onFilterEmpty, otherwise onFilterResult.
            if (filterResults.count == 0) {
                adapter.listener.onFilterEmpty();
            } else {
                adapter.listener.onFilterResult();
            }
        }
    }
}
