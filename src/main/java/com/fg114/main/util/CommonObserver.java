/*
 * Lets a screen wait once for a sign-in result. The screen registers an observer with
 * CommonObservable, and the sign-in flow calls the matching static notifyResult. The Result it
 * sends names the observer class that should react. Every observer sees every Result and filters
 * by that class.
 */
package com.fg114.main.util;

import java.util.Observable;
import java.util.Observer;

/**
 * Observers of CommonObservable for the sign-in results. Each hears only its own kind of result,
 * once: it removes itself and calls its listener.
 */
public class CommonObserver {

	/** What the sign-in flows hand to CommonObservable: its observer kind and the outcome. */
	private static class Result {
		final Class<?> kind;
		final boolean isSuccessful;

		Result(Class<?> kind, boolean isSuccessful) {
			this.kind = kind;
			this.isSuccessful = isSuccessful;
		}
	}

	private abstract static class ResultObserver implements Observer {
		@Override
		public void update(Observable observable, Object arg) {
			// Compares exact classes, so a subclass of either observer would never match; other
			// kinds of argument are ignored.
			if (arg instanceof Result && ((Result) arg).kind == getClass()) {
				// The observer is removed before the listener runs, so a second result of the same
				// kind does not reach it. Observable notifies from a snapshot of its observers, so
				// removing it here is allowed.
				observable.deleteObserver(this);
				onComplete(((Result) arg).isSuccessful);
			}
		}

		abstract void onComplete(boolean isSuccessful);
	}

	/** Waits for a Sina Weibo or QQ authorization. */
	public static class WeiboAuthResultObserver extends ResultObserver {

		public interface WeiboAuthResultListener {
			void onComplete(boolean isSuccessful);
		}

		private final WeiboAuthResultListener listener;

		public WeiboAuthResultObserver(WeiboAuthResultListener listener) {
			this.listener = listener;
		}

		/** Reports a finished Weibo/QQ authorization to the waiting observers. */
		public static void notifyResult(boolean isSuccessful) {
			CommonObservable.getInstance().notifyObservers(new Result(WeiboAuthResultObserver.class, isSuccessful));
		}

		@Override
		void onComplete(boolean isSuccessful) {
			listener.onComplete(isSuccessful);
		}
	}

	/** Waits for a WeChat sign-in. */
	public static class WeiXinResultObserver extends ResultObserver {

		public interface WeiXinResultListener {
			void onComplete(boolean isSuccessful);
		}

		private final WeiXinResultListener listener;

		public WeiXinResultObserver(WeiXinResultListener listener) {
			this.listener = listener;
		}

		/** Reports a finished WeChat sign-in to the waiting observers. */
		public static void notifyResult(boolean isSuccessful) {
			CommonObservable.getInstance().notifyObservers(new Result(WeiXinResultObserver.class, isSuccessful));
		}

		@Override
		void onComplete(boolean isSuccessful) {
			listener.onComplete(isSuccessful);
		}
	}
}
