package com.google.android.gms.tagmanager;

import android.content.Context;

import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

/**
 * Stand-in for Tag Manager. No Tag Manager server is reached from this machine: loading a
 * container fails at once.
 */
public class TagManager {
    public static TagManager getInstance(Context context) {
        // This makes a new instance on each call, while Tag Manager returns one shared instance.
        return new TagManager();
    }

    /** Loads the container with this id: it fails. */
    public PendingResult<ContainerHolder> loadContainerPreferNonDefault(String containerId) {
        return new PendingResult<>(new ContainerHolder(new Status(false)));
    }
}
