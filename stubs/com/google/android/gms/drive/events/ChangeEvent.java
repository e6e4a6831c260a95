package com.google.android.gms.drive.events;

/**
 * Stand-in for a Drive change event, delivered to the app's DriveEventService.
 */
public class ChangeEvent {
}
