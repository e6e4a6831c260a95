package com.obnelix.dailysuccess;

/**
 * The older screens' shared state: made by each screen, it holds nothing they read.
 */
public class AppState {
}
