/*
 * UI tests for ProjectTranslationView run inside the workbench. Each test creates the projects,
 * opens the view with autoTranslatableAction checked, and afterwards closes all editors and hides
 * every view. The tests read the view's private fields by name through Fixture.field, so renaming
 * those fields breaks them. Queries reach the view as the selection of QuerySourceView, and rows
 * wait for the expected row count before returning results as "translation|details".
 */
package com.e1c.langtool.history.ui;

import static com.e1c.langtool.history.ui.Fixture.field;
import static com.e1c.langtool.history.ui.Fixture.page;
import static com.e1c.langtool.history.ui.Fixture.waitFor;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.e1c.langtool.builder.IBuiltResourceQueue;
import com.e1c.langtool.history.provider.IScopedTranslationProvider;
import com.e1c.langtool.platform.ITranslatingProjectManager;
import com.e1c.langtool.ui.common.combo.IComboBox;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Collectors;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.ILogListener;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Table;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.ide.IDE;
import org.eclipse.ui.texteditor.ITextEditor;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.osgi.framework.BundleContext;
import org.osgi.framework.FrameworkUtil;

class ProjectTranslationViewTest
{
    private ProjectTranslationView view;

    @BeforeEach
    void showView() throws Exception
    {
        Fixture.createProjects();
        view = (ProjectTranslationView)page().showView(Fixture.VIEW_ID);
        // Every test starts with this action checked; checkedActionsAndColumnWidthsComeBack relies
        // on that when it asserts the action is still checked after the view reopens.
        this.<IAction>field("autoTranslatableAction").setChecked(true);
    }

    @AfterEach
    void closeViews()
    {
        page().closeAllEditors(false);
        // Hiding every view, QuerySourceView included, makes the next test's showView build fresh
        // parts.
        Arrays.stream(page().getViewReferences()).forEach(page()::hideView);
    }

    @Test
    void viewGetsTheRegisteredServices() throws Exception
    {
        BundleContext context = FrameworkUtil.getBundle(ProjectTranslationView.class).getBundleContext();
        for (Class<?> type : List.of(IScopedTranslationProvider.class, ITranslatingProjectManager.class,
                IBuiltResourceQueue.class))
        {
            // For each service interface, the registered OSGi service must be the same object as
            // the first field of the view declared with exactly that type. findFirst().get()
            // throws when the view declares no such field.
            Object service = context.getService(context.getServiceReference(type));
            assertSame(service, Arrays.stream(ProjectTranslationView.class.getDeclaredFields())
                    .filter(f -> f.getType() == type).map(f -> fieldValue(f.getName())).findFirst().get());
        }
        assertEquals("Project Translations", view.getPartName());
    }

    @Test
    void textSelectedInAnEditorIsTranslated() throws Exception
    {
        selectProject("alpha");
        view.setTargetLanguage("de");
        IFile file = ResourcesPlugin.getWorkspace().getRoot().getProject("alpha").getFile("a.trans");
        ITextEditor editor = (ITextEditor)IDE.openEditor(page(), file, "org.eclipse.ui.DefaultTextEditor");
        // Selects r1's value, the first occurrence of the text. The expected rows come from
        // alpha's German rows r1 to r4, with r1 and r2 counted together; the French row r5 does
        // not appear.
        editor.selectAndReveal(Fixture.ALPHA_TRANS.indexOf("Save all files"), "Save all files".length());
        assertEquals(List.of("Alle Dateien speichern|2 results", "Dateien alle speichern|1 results",
                "Alles speichern|1 results"), rows(3));
    }

    @Test
    void choosingAProjectRefillsTheLanguages() throws Exception
    {
        selectProject("alpha");
        assertEquals(List.of("de", "fr"), languages());
        view.setTargetLanguage("fr");
        selectProject("beta");
        assertEquals(List.of("de", "en", "fr"), languages());
        // fr is still the target because beta offers it too.
        assertEquals("fr", view.getTargetLanguage().get());
        // A null name equals no action text, so no action runs and beta stays selected.
        selectProject(null);
        assertEquals("beta", view.getProjectName().get());
    }

    @Test
    void queryIsTranslatedAppliedAndCopied() throws Exception
    {
        QuerySourceView.Query query = publish("SaveAllFiles", "beta", "de");
        assertEquals("beta", view.getProjectName().get());
        // The view has switched to beta, the project named by the query, and the CamelCase text
        // still finds the three translations.
        assertEquals(List.of("Alles speichern|1 results", "Alle Dateien speichern|2 results",
                "Dateien alle speichern|1 results"), rows(3));
        Table table = this.<TableViewer>field("tableViewer").getTable();
        // The first default selection applies "Alles speichern" unchanged. With smart apply
        // checked, the second applies "AllesSpeichern", and the menu's "Apply in reversed case"
        // also gives "AllesSpeichern", which is the order that query.applied records.
        table.setSelection(0);
        table.notifyListeners(SWT.DefaultSelection, new Event());
        this.<IAction>field("smartApplyAction").setChecked(true);
        table.notifyListeners(SWT.DefaultSelection, new Event());
        Menu menu = table.getMenu();
        // The Show event lets the menu fill its items before they are looked up by text.
        menu.notifyListeners(SWT.Show, new Event());
        Arrays.stream(menu.getItems()).filter(item -> item.getText().equals("Apply in reversed case"))
                .forEach(item -> item.notifyListeners(SWT.Selection, new Event()));
        assertEquals(List.of("Alles speichern", "AllesSpeichern", "AllesSpeichern"), query.applied);

        MenuItem copy = Arrays.stream(menu.getItems()).filter(item -> item.getText().equals("Copy")).findFirst().get();
        // Copy puts the selected row's translation on the clipboard.
        copy.notifyListeners(SWT.Selection, new Event());
        Clipboard clipboard = new Clipboard(table.getDisplay());
        assertEquals("Alles speichern", clipboard.getContents(TextTransfer.getInstance()));
        // A Clipboard holds native resources, so it is disposed once read.
        clipboard.dispose();
    }

    @Test
    void queryInALanguageTheProjectLacksShowsTheError() throws Exception
    {
        // alpha offers only de and fr, so "ja" puts up the error.
        publish("Save all files", "alpha", "ja");
        Label error = field("errorLabel");
        assertTrue(error.isVisible());
        assertTrue(error.getText().startsWith("Language not supported"));
    }

    @Test
    void autoIndexingRereadsAChangedProject() throws Exception
    {
        this.<IAction>field("autoIndexingAction").setChecked(true);
        // "Open the door" has no translation in the workspace yet, so after half a second the
        // table must still be empty.
        publish("Open the door", "alpha", "de");
        Fixture.processEvents(500);
        assertEquals(0, this.<TableViewer>field("tableViewer").getTable().getItemCount());
        IFile file = ResourcesPlugin.getWorkspace().getRoot().getProject("alpha").getFile("door.trans");
        // Writing door.trans changes alpha. The queue takes alpha back and tells its listeners,
        // and with auto-indexing checked the view re-reads alpha, so the new row appears.
        Fixture.write(file, "r9\tk9\tName\tc9\tde\tOpen the door\tTür öffnen\n");
        List<IStatus> logged = new CopyOnWriteArrayList<>();
        ILogListener logListener = (status, plugin) -> logged.add(status);
        try
        {
            assertEquals(List.of("Tür öffnen|1 results"), rows(1));
            // Once the view is closed, the next workspace change reaches no listener of it.
            page().hideView(view);
            // The log listener is added only after the view is hidden, so only statuses logged
            // while the file deletion is reported are counted, and none are expected.
            Platform.addLogListener(logListener);
        }
        finally
        {
            // Deleting the file puts alpha back as the other tests expect it, since project() does
            // not rewrite an existing project.
            file.delete(true, null);
            Platform.removeLogListener(logListener);
        }
        assertEquals(List.of(), logged);
    }

    @Test
    void checkedActionsAndColumnWidthsComeBack() throws Exception
    {
        for (String action : List.of("smartApplyAction", "autoIndexingAction"))
        {
            this.<IAction>field(action).setChecked(true);
        }
        // Column 1 is set to 123 pixels to check that the width survives the view being closed and
        // reopened.
        this.<TableViewer>field("tableViewer").getTable().getColumn(1).setWidth(123);
        page().hideView(view);
        view = (ProjectTranslationView)page().showView(Fixture.VIEW_ID);
        for (String action : List.of("autoTranslatableAction", "smartApplyAction", "autoIndexingAction"))
        {
            assertTrue(this.<IAction>field(action).isChecked(), action);
        }
        assertEquals(123, this.<TableViewer>field("tableViewer").getTable().getColumn(1).getWidth());
        // Unchecking must survive reopening as well, so the stored state is not only ever switched
        // on.
        this.<IAction>field("smartApplyAction").setChecked(false);
        page().hideView(view);
        view = (ProjectTranslationView)page().showView(Fixture.VIEW_ID);
        assertFalse(this.<IAction>field("smartApplyAction").isChecked());
    }

    private QuerySourceView.Query publish(String text, String project, String language) throws Exception
    {
        // Showing and activating the source view makes its selection the active one; the assertion
        // then checks that the translation view is still visible to receive it.
        QuerySourceView source =
                (QuerySourceView)page().showView(QuerySourceView.ID, null, IWorkbenchPage.VIEW_ACTIVATE);
        assertTrue(page().isPartVisible(view), "both views are visible");
        QuerySourceView.Query query = new QuerySourceView.Query(text, project, language);
        source.publish(query);
        // Lets the view react to the new selection before the caller asserts on it.
        Fixture.processEvents(100);
        return query;
    }

    /**
     * Opens the view menu's list of translating projects and chooses the named one, if any.
     */
    private void selectProject(String name)
    {
        // The first item of the view menu must be the projects submenu.
        MenuManager projects = (MenuManager)view.getViewSite().getActionBars().getMenuManager().getItems()[0];
        Menu menu = projects.createContextMenu(view.getSite().getShell());
        // The Show event builds the project actions, which exist only once the menu is about to
        // open.
        menu.notifyListeners(SWT.Show, new Event());
        Arrays.stream(projects.getItems()).map(item -> ((ActionContributionItem)item).getAction())
                .filter(action -> action.getText().equals(name)).forEach(IAction::run);
        menu.dispose();
    }

    private List<String> languages() throws Exception
    {
        IComboBox<String> combo = field("languageCombo");
        // Reports only de, en and fr, in that order; other combo entries are ignored.
        return Arrays.asList("de", "en", "fr").stream().filter(lang -> combo.indexOf(lang) >= 0)
                .collect(Collectors.toList());
    }

    /**
     * Waits for the count of rows and returns them as "translation|details".
     */
    private List<String> rows(int count) throws Exception
    {
        Table table = this.<TableViewer>field("tableViewer").getTable();
        // Waits for exactly this count and fails after 20 seconds if the count is never reached.
        waitFor(() -> table.getItemCount() == count);
        return Arrays.stream(table.getItems()).map(item -> item.getText(0) + '|' + item.getText(1))
                .collect(Collectors.toList());
    }

    private <T> T field(String name) throws Exception
    {
        return Fixture.field(view, name);
    }

    /**
     * Wraps checked exceptions so the lookup can run inside a stream lambda.
     */
    private Object fieldValue(String name)
    {
        try
        {
            return field(name);
        }
        catch (Exception e)
        {
            throw new IllegalStateException(e);
        }
    }
}
