/*
 * Registers the default detail translation page size in the history UI plugin's preference store,
 * so reads of that key return the provider's default until a user value is stored.
 */
package com.e1c.langtool.internal.history.ui.prefs;

import com.e1c.langtool.history.ui.prefs.PreferenceProvider;
import com.e1c.langtool.internal.history.ui.HistoryUiPlugin;

import org.eclipse.core.runtime.preferences.AbstractPreferenceInitializer;

public class PreferenceInitializer extends AbstractPreferenceInitializer {

	public PreferenceInitializer() {
	}

	@Override
	public void initializeDefaultPreferences() {
		HistoryUiPlugin.getDefault().getPreferenceStore().setDefault(PreferenceProvider.DETAIL_TRANS_PAGE_SIZE,
				PreferenceProvider.DEFAULT_DETAIL_TRANS_PAGE_SIZE);
	}

}
