/*
 * Keeps the agreement flag in one static field that the older screens share.
 */
package com.obnelix.dailysuccess;

/**
 * Values the older screens share: whether the agreement is accepted, as the tour last read it.
 */
public class AppGlobals {
    public static boolean agreementAccepted;
}
