package com.torleria.spointApp.adapter;

import android.widget.Filter;

import java.util.ArrayList;
import java.util.List;

/**
 * Filters an adapter's rows by the typed text, lower-cased; an empty query shows the caller's own
 * list again, so the rows it adds later show too.
 */
final class QueryFilter<T> extends Filter {

    interface Matcher<T> {
        boolean matches(T row, String query);
    }

    interface Publisher<T> {
        void publish(CharSequence query, List<T> rows);
    }

    private final List<T> source;
    private final Matcher<T> matcher;
    private final Publisher<T> publisher;

    QueryFilter(List<T> source, Matcher<T> matcher, Publisher<T> publisher) {
        this.source = source;
        this.matcher = matcher;
        this.publisher = publisher;
    }

    /** Whether the text, if there is any, contains the query. */
    static boolean contains(String text, String query) {
        return text != null && text.toLowerCase().contains(query);
    }

    @Override
    protected FilterResults performFiltering(CharSequence charSequence) {
        String query = charSequence.toString().toLowerCase();
        FilterResults results = new FilterResults();
        if (query.isEmpty()) {
            results.values = source;
            return results;
        }
        List<T> filtered = new ArrayList<>();
        for (T row : source) {
            if (matcher.matches(row, query)) {
                filtered.add(row);
            }
        }
        results.values = filtered;
        return results;
    }

    @Override
    @SuppressWarnings("unchecked")
    protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
        publisher.publish(charSequence, (List<T>) filterResults.values);
    }
}
