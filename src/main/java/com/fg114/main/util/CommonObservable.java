/*
 * A single shared Observable whose notifyObservers always reaches every registered observer.
 */
package com.fg114.main.util;

import java.util.Observable;

/**
 * The app's one channel for results that arrive outside onActivityResult (the Weibo, QQ and
 * WeChat sign-in results): screens add a CommonObserver, the sign-in flow calls notifyObservers.
 */
public class CommonObservable extends Observable {

	private static final CommonObservable INSTANCE = new CommonObservable();

	public static CommonObservable getInstance() {
		return INSTANCE;
	}

	/** Hands arg to every observer (no separate setChanged() needed). */
	@Override
	public void notifyObservers(Object arg) {
		// Observable notifies only after setChanged and clears the flag afterwards, so each call
		// needs it.
		setChanged();
		super.notifyObservers(arg);
	}
}
