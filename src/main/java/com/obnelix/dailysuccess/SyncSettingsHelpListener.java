/*
 * Gives the syncsettings topic key to HelpTopicListener, which opens that topic when clicked.
 */
package com.obnelix.dailysuccess;

/**
 * The help row on the sync settings.
 */
public class SyncSettingsHelpListener extends HelpTopicListener {
    public SyncSettingsHelpListener(HelpActivity activity) {
        super(activity, "syncsettings");
    }
}
