/*
 * Reads the detail dialog's page size from the history UI plugin's preference store.
 */
package com.e1c.langtool.history.ui.prefs;

import com.e1c.langtool.internal.history.ui.HistoryUiPlugin;

import org.eclipse.jface.preference.IPreferenceStore;

public final class PreferenceProvider
{
    public static final String DETAIL_TRANS_PAGE_SIZE = "detailTransPageSize"; //$NON-NLS-1$
    
    public static final int DEFAULT_DETAIL_TRANS_PAGE_SIZE = 20;
    /**
     * Captured when the class initializes, so the plugin must already be started before the first
     * call.
     */
    private static final IPreferenceStore PREFS =
        HistoryUiPlugin.getDefault().getPreferenceStore();

    public static int getDetailTranslationsPageSize()
    {
        return PREFS.getInt(DETAIL_TRANS_PAGE_SIZE);
    }
}
