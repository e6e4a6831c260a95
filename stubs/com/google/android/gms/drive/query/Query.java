package com.google.android.gms.drive.query;

/**
 * Stand-in for a Drive query (see com.google.android.gms.drive.Drive): one filter.
 */
public class Query {
    /**
     * Stand-in for the builder of a Drive query.
     */
    public static class Builder {
        private Filter filter;

        public Builder addFilter(Filter filter) {
            // A second filter replaces the first, where Drive combines them with AND.
            this.filter = filter;
            return this;
        }

        public Query build() {
            return new Query(filter);
        }
    }

    public final Filter filter;

    Query(Filter filter) {
        this.filter = filter;
    }
}
