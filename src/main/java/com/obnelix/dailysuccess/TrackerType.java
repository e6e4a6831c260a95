/*
 * Keys for MyApp's tracker map, one tracker per constant.
 */
package com.obnelix.dailysuccess;

/**
 * The Analytics trackers the app keeps: one, the app's.
 */
public enum TrackerType {
    APP_TRACKER
}
