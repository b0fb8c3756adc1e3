/*
 * Tests the scoped translation provider taken from the plug-in's injector, always querying project
 * alpha and turning each result into "scope:value:count". After each test the scope preferences
 * are cleared and the detail page size is reset to its default.
 */
package com.e1c.langtool.history.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.e1c.langtool.history.prefs.HistoryTransPrefs;
import com.e1c.langtool.history.provider.IScopedTranslationProvider;
import com.e1c.langtool.history.provider.IScopedTranslationProvider.IScopedTranslationResult;
import com.e1c.langtool.history.ui.prefs.PreferenceProvider;
import com.e1c.langtool.internal.history.ui.HistoryUiPlugin;
import com.e1c.langtool.internal.history.ui.query.ContextTranslationQuery;

import java.util.List;
import java.util.stream.Collectors;

import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Event;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class TranslationHistoryTest
{
    private IScopedTranslationProvider provider;

    @BeforeEach
    void createProjects() throws Exception
    {
        Fixture.createProjects();
        provider = HistoryUiPlugin.getDefault().getInjector().getInstance(IScopedTranslationProvider.class);
    }

    @AfterEach
    void restoreDefaults()
    {
        HistoryTransPrefs.clearAll();
        HistoryUiPlugin.getDefault().getPreferenceStore().setToDefault(PreferenceProvider.DETAIL_TRANS_PAGE_SIZE);
    }

    @Test
    void scopesAnswerInTheStoredOrderAndOnlyWhileEnabled()
    {
        // With processing on, "SaveAllFiles" is read as "Save all files": project results come
        // first in the default order, then workspace results.
        assertEquals(List.of("project:Alle Dateien speichern:2", "project:Dateien alle speichern:1",
                "workspace:Alles speichern:1"), translate("SaveAllFiles", true));
        // In French only r5 matches.
        assertEquals(List.of("project:Enregistrer tous les fichiers:1"),
                translate("save ALL files", false, "fr"));
        // With processing off, the CamelCase name matches nothing.
        assertEquals(List.of(), translate("SaveAllFiles", false));

        // Storing workspace first puts its result at the head of the list.
        HistoryTransPrefs.setScopeIds(List.of("workspace", "project"));
        assertEquals("workspace:Alles speichern:1", translate("Save all files", true).get(0));
        // A disabled scope gives no results, leaving only project rows.
        HistoryTransPrefs.setScopeEnabledByScopeId("workspace", false);
        assertEquals(List.of("project:Alle Dateien speichern:2", "project:Dateien alle speichern:1"),
                translate("Save all files", true));
    }

    @Test
    void detailsDialogLoadsPageByPage() throws Exception
    {
        // A page size of 1 makes the dialog show one row and the load button.
        HistoryUiPlugin.getDefault().getPreferenceStore().setValue(PreferenceProvider.DETAIL_TRANS_PAGE_SIZE, 1);
        // The first result is "Alle Dateien speichern", counted from r1 and r2.
        IScopedTranslationResult result = provider.translate(query("Save all files", true, "de")).get(0);
        DetailTranslationDialog dialog = new DetailTranslationDialog(Fixture.page().getWorkbenchWindow().getShell());
        dialog.create();
        dialog.open(result, "Save all files");
        TableViewer viewer = Fixture.field(dialog, "tableViewer");
        Button loadMore = Fixture.field(dialog, "loadPageButton");
        Fixture.waitFor(() -> viewer.getTable().getItemCount() == 1);
        assertTrue(loadMore.isVisible());
        assertEquals("Save all files", viewer.getTable().getItem(0).getText(1));

        // The second page brings r2; with both rows shown, the button is hidden.
        loadMore.notifyListeners(SWT.Selection, new Event());
        Fixture.waitFor(() -> viewer.getTable().getItemCount() == 2);
        assertEquals("SAVE all FILES now", viewer.getTable().getItem(1).getText(1));
        assertEquals("r2", viewer.getTable().getItem(1).getText(2));
        assertFalse(loadMore.isVisible());
        dialog.close();
    }

    private List<String> translate(String text, boolean processing)
    {
        return translate(text, processing, "de");
    }

    private List<String> translate(String text, boolean processing, String language)
    {
        return provider.translate(query(text, processing, language)).stream()
                .map(result -> result.getScopeId() + ':' + result.value() + ':' + result.totalCount())
                .collect(Collectors.toList());
    }

    private static ContextTranslationQuery query(String text, boolean processing, String language)
    {
        return new ContextTranslationQuery.Builder(text, language).projectName("alpha").isProcessing(processing)
                .build();
    }
}
