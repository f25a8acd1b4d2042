// Stand-in for Google Play services' com.google.android.gms.drive.query.Query: the filters added
// all have to match, as in Drive.
package com.google.android.gms.drive.query;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

public final class Query {

    private final List<Filter> mFilters;

    private Query(List<Filter> filters) {
        mFilters = filters;
    }

    /**
     * Whether a file with this stored metadata is a match.
     */
    public boolean matches(Properties metadata) {
        for (Filter filter : mFilters) {
            if (!filter.matches(metadata)) return false;
        }
        return true;
    }

    public static final class Builder {

        private final List<Filter> mFilters = new ArrayList<>();

        public Builder addFilter(Filter filter) {
            mFilters.add(filter);
            return this;
        }

        public Query build() {
            return new Query(new ArrayList<>(mFilters));
        }
    }
}
