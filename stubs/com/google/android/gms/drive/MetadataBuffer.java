package com.google.android.gms.drive;

import java.util.List;

/**
 * Stand-in for the files a Drive query found (see Drive).
 */
public class MetadataBuffer {
    private final List<Metadata> found;

    MetadataBuffer(List<Metadata> found) {
        this.found = found;
    }

    public int getCount() {
        return found.size();
    }

    /** The file at this place. */
    public Metadata get(int position) {
        return found.get(position);
    }

    /** Releases the buffer: nothing is held. */
    public void release() {
    }
}
