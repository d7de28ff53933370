// Stand-in for a payment library's resource class (the library is not served here). The app uses
// R.color.gray only as the animations of overridePendingTransition, where 0 means "no animation".
package com.qmoney.ui;

public final class R {

	public static final class color {
		public static final int gray = 0;
	}
}
