package com.google.android.gms.drive;

/**
 * Stand-in for a Drive metadata change set (see Drive): the title.
 */
public class MetadataChangeSet {
    /**
     * Stand-in for the builder of a Drive metadata change set.
     */
    public static class Builder {
        private String title;

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public MetadataChangeSet build() {
            return new MetadataChangeSet(title);
        }
    }

    final String title;

    MetadataChangeSet(String title) {
        this.title = title;
    }
}
