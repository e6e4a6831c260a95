/*
 * An abstract StateStore subtype adding no members of its own.
 */
package app.state;

import store.StateStore;

public abstract class ViewStateStore<StateT> extends StateStore<StateT> {}
