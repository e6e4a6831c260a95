package com.google.android.gms.tagmanager;

/**
 * Stand-in for a Tag Manager container. No Tag Manager server is reached, so none is ever loaded.
 */
public class Container {
}
