/*
 * Loads the localized label texts for the scope preference page from the messages resource bundle;
 * when the class is initialized, NLS fills each public static field from the bundle key with the
 * same name.
 */
package com.e1c.langtool.internal.history.ui.prefs;

import org.eclipse.osgi.util.NLS;

final class Messages extends NLS {
	private static final String BUNDLE_NAME = "com.e1c.langtool.internal.history.ui.prefs.messages"; //$NON-NLS-1$

	public static String ScopePreferencePage_ScopesOrderLabel;
	public static String ScopePreferencePage_UpButton;
	public static String ScopePreferencePage_DownButton;
	public static String ScopePreferencePage_ScopeDescriptionLabel;
	public static String ScopePreferencePage_SopeColorLabel;

	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	private Messages() {
	}
}
