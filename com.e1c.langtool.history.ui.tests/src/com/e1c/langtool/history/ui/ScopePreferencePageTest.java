/*
 * Drives the scope preference page in a dialog that does not block. The test moves the second
 * scope up, unchecks it, applies, checks the stored order and enablement, then restores the
 * defaults. After the test the dialog is closed and HistoryTransPrefs cleared, so stored scopes do
 * not reach other tests.
 */
package com.e1c.langtool.history.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.e1c.langtool.history.prefs.HistoryTransPrefs;
import com.e1c.langtool.history.ui.prefs.PreferenceProvider;
import com.e1c.langtool.internal.history.ui.prefs.ScopePreferencePage;

import java.util.List;
import java.util.Optional;

import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Table;
import org.eclipse.ui.dialogs.PreferencesUtil;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class ScopePreferencePageTest
{
    private PreferenceDialog dialog;

    @AfterEach
    void close()
    {
        dialog.close();
        HistoryTransPrefs.clearAll();
    }

    @Test
    void pageStoresOrderAndEnablementAndRestoresDefaults()
    {
        dialog = PreferencesUtil.createPreferenceDialogOn(Fixture.page().getWorkbenchWindow().getShell(),
                ScopePreferencePage.PREF_PAGE_ID, null, null);
        // Without blocking, open returns and the test thread can drive the page.
        dialog.setBlockOnOpen(false);
        dialog.open();
        ScopePreferencePage page = (ScopePreferencePage)dialog.getSelectedPage();
        // The detail page size defaults to 20.
        assertEquals(20, PreferenceProvider.getDetailTranslationsPageSize());

        Table table = Fixture.find(page.getControl().getParent(), Table.class, t -> true);
        assertEquals("Project", table.getItem(0).getText());
        table.setSelection(1);
        table.notifyListeners(SWT.Selection, new Event());
        // Row 1 is selected before Up, so workspace moves above Project, which is now row 1.
        click(page, "Up");
        table.getItem(1).setChecked(false);
        Event check = new Event();
        check.item = table.getItem(1);
        check.detail = SWT.CHECK;
        // setChecked sends no event, so a CHECK selection event tells the page that Project was
        // unchecked.
        table.notifyListeners(SWT.Selection, check);
        assertTrue(page.performOk());
        assertEquals(List.of("workspace", "project"), HistoryTransPrefs.getScopeIds());
        assertEquals(Optional.of(false), HistoryTransPrefs.getScopeEnabledByScopeId("project"));
        assertEquals(Optional.of(true), HistoryTransPrefs.getScopeEnabledByScopeId("workspace"));

        // Restore Defaults puts project first again, checks it, and leaves no stored enablement
        // for it.
        click(page, "Restore Defaults");
        assertEquals(List.of("project", "workspace"), HistoryTransPrefs.getScopeIds());
        assertEquals("Project", table.getItem(0).getText());
        assertTrue(table.getItem(0).getChecked());
        assertFalse(HistoryTransPrefs.getScopeEnabledByScopeId("project").isPresent());
    }

    private static void click(ScopePreferencePage page, String text)
    {
        // Starts from the page control's grandparent to reach the dialog's buttons, and strips the
        // '&' mnemonic marker before comparing. A missing button makes find return null, which
        // fails here.
        Fixture.find(page.getControl().getParent().getParent(), Button.class,
                button -> button.getText().replace("&", "").equals(text)).notifyListeners(SWT.Selection, new Event());
    }
}
