/*
 * Shows ranked translations for the text or query currently selected elsewhere in the workbench,
 * limited to one chosen translating project and target language. A post-selection listener turns
 * each incoming selection into the shared activeQuery field, and createTranslationJob runs that
 * query through the scoped translation provider in a background Job before posting the rows to the
 * table on the UI thread. The project combo drives the language combo: picking a project rebuilds
 * the language list and patches activeQuery. Indexing of built resources runs on a single-thread
 * scheduler, fired by startTranslating, the update-index menu item and resource-queue change
 * events. Annotated actions and the table are restored in createPartControl and saved in closed.
 */
package com.e1c.langtool.history.ui;

import com.e1c.langtool.builder.IBuiltResourceQueue;
import com.e1c.langtool.common.StringUtils;
import com.e1c.langtool.external.InvalidLanguagesException;
import com.e1c.langtool.external.TranslationServiceException;
import com.e1c.langtool.flags.ui.SharedImages;
import com.e1c.langtool.history.db.HistoryDataBaseException;
import com.e1c.langtool.history.prefs.HistoryTransPrefs;
import com.e1c.langtool.history.provider.IHistoryTranslationProvider;
import com.e1c.langtool.history.provider.IScopedTranslationProvider;
import com.e1c.langtool.internal.history.ui.HistoryUiPlugin;
import com.e1c.langtool.internal.history.ui.prefs.ScopePreferencePage;
import com.e1c.langtool.internal.history.ui.query.ContextTranslationQuery;
import com.e1c.langtool.platform.ITranslatingProject;
import com.e1c.langtool.platform.ITranslatingProjectManager;
import com.e1c.langtool.platform.TranslateLanguage;
import com.e1c.langtool.query.IApplicable;
import com.e1c.langtool.query.IContextTranslationQuery;
import com.e1c.langtool.query.ISingleTranslationQuery;
import com.e1c.langtool.ui.common.ActionAdapter;
import com.e1c.langtool.ui.common.combo.IComboBox;
import com.e1c.langtool.ui.common.combo.MenuActionComboBox;
import com.e1c.langtool.ui.common.memento.IPersistableComponent;
import com.e1c.langtool.ui.common.memento.annotation.PersistantAction;
import com.e1c.langtool.ui.common.memento.annotation.PersistantAnnotations;
import com.e1c.langtool.ui.common.memento.annotation.PersistantTable;
import com.e1c.langtool.ui.common.tools.AbstractServiceView;
import com.e1c.langtool.ui.common.tools.LanguageLabelProvider;
import com.e1c.langtool.ui.common.tools.ToolBarBuilder;
import com.google.inject.Inject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResourceChangeListener;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.SafeRunner;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.action.ToolBarManager;
import org.eclipse.jface.dialogs.DialogSettings;
import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.jface.layout.TableColumnLayout;
import org.eclipse.jface.text.ITextSelection;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.CellLabelProvider;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.ColumnViewer;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.StyledCellLabelProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.jface.viewers.ViewerCell;
import org.eclipse.jface.viewers.ViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.ISelectionListener;
import org.eclipse.ui.actions.ActionFactory;

/**
 * View whose menu, tool bar and main control are built through AbstractServiceView hooks; initMenu
 * adds autoTranslatableAction, which is only assigned by the tool bar builder callback in
 * initToolBar, so the menu expects the tool bar to be built first.
 */
@SuppressWarnings("restriction")
public class ProjectTranslationView
        extends AbstractServiceView
{
    /**
     * Name of the dialog-settings section under the plugin settings where the persisted action and
     * table state is kept.
     */
    private static final String SETTINGS_SECTION_ID = "projectTranslationView"; //$NON-NLS-1$

    /**
     * Sets the delay (in seconds) after which the indexing of changed/built resources starts.
     */
    private static final int AUTO_INDEXING_DELAY = 3;

    /**
     * Fields marked with the persistence annotations are picked up by PersistantAnnotations.init,
     * so their state survives between sessions under the given ids.
     */
    @PersistantAction(id = "autoTranslatableAction")
    private IAction autoTranslatableAction;

    @PersistantAction(id = "smartApplyAction")
    private IAction smartApplyAction;

    @PersistantAction(id = "autoIndexingAction")
    private IAction autoIndexingAction;

    private IAction copyAction;

    @PersistantTable(id = "transTable")
    private TableViewer tableViewer;

    private ISelectionListener selectionListener;

    private IContextTranslationQuery activeQuery;

    private IComboBox<String> languageCombo;

    private IComboBox<ITranslatingProject> projectCombo;

    private LanguageLabelProvider languageLabelProvider;

    private IPersistableComponent persistable;

    private IDialogSettings settings;

    /**
     * Most recently scheduled indexing task; the queue listener uses it to cancel a pending task
     * before scheduling a new one.
     */
    private Optional<ScheduledFuture<?>> autoIndexingFuture = Optional.empty();

    /**
     * Stays false until the first startTranslating call, and queue-change events are ignored until
     * then; volatile because the queue listener reads it without taking the view lock.
     */
    private volatile boolean indexable = false;

    private IResourceChangeListener queueChangedListener;

    /**
     * Tracks whether the view is on top; structured selections only start a translation
     * automatically while it is true.
     */
    private boolean isTop = true;

    /**
     * Single worker thread, so indexing tasks run one at a time in schedule order.
     */
    private final ScheduledExecutorService scheduledExecutorService =
            Executors.newSingleThreadScheduledExecutor();

    /* Guice */
    @Inject
    private IScopedTranslationProvider scopedTranslationProvider;

    @Inject
    private ITranslatingProjectManager translatingProjectManager;

    @Inject
    private IBuiltResourceQueue resourceQueue;

    /**
     * Creates view instance.
     */
    public ProjectTranslationView()
    {
        // The preference page id lets the base view link to the scope settings.
        super(ScopePreferencePage.PREF_PAGE_ID);
        selectionListener = createSelectionListener();
        // Starts with an empty text and empty target language so activeQuery is non-null before
        // any selection arrives.
        activeQuery = new ContextTranslationQuery.Builder("", "").build(); //$NON-NLS-1$ //$NON-NLS-2$
    }

    @Override
    public synchronized void setActiveText(String text)
    {
        super.setActiveText(text);
        // Rebuilds activeQuery from the old one with only the text replaced, keeping its language,
        // project and other settings.
        activeQuery =
                ContextTranslationQuery.Builder.valueOf(activeQuery).text(text).build();
    }

    /**
     * Selects the language.
     *
     * @param locale the language
     */
    public synchronized void setTargetLanguage(String locale)
    {
        // Only languages already listed in the combo can be selected; anything else raises
        // InvalidLanguagesException, which the selection listener reports as an error.
        if (!selectIfPresent(languageCombo, locale))
        {
            throw new InvalidLanguagesException("The language " + locale + " is not supported"); //$NON-NLS-1$ //$NON-NLS-2$
        }
    }

    /**
     * Returns current selected language.
     *
     * @return language code or Optional.empty() if no language is selected
     */
    public synchronized Optional<String> getTargetLanguage()
    {
        return languageCombo.getSelectionItem();
    }

    /**
     * Selects the project.
     *
     * @param project the e1c project, can be {@code null}
     */
    public synchronized void setProject(ITranslatingProject project)
    {
        selectIfPresent(projectCombo, project);
    }

    /**
     * Returns current selected e1c project.
     *
     * @return e1c project or Optional.empty() if zero projects are selected
     */
    public synchronized Optional<ITranslatingProject> getProject()
    {
        // Lazily builds the project combo when it does not exist yet or has no entries, so callers
        // can ask for the project before the menu is created.
        if (projectCombo == null || projectCombo.count() == 0)
        {
            initProjectCombo();
        }
        return projectCombo.getSelectionItem();
    }

    /**
     * Returns the name of current selected e1c project.
     *
     * @return project name or Optional.empty() if zero projects are selected
     */
    public Optional<String> getProjectName()
    {
        Optional<ITranslatingProject> proj = getProject();
        // Maps the selected translating project to the name of its workspace project, or to empty
        // when none is selected.
        String projName = proj.isPresent() ? proj.get().getProject().getName() : null;
        return Optional.ofNullable(projName);
    }

    @Override
    public void createPartControl(Composite parent)
    {
        super.createPartControl(parent);

        // Post-selection events arrive after the selection settles, so the view does not
        // re-translate on every intermediate change.
        getSite().getWorkbenchWindow().getSelectionService().addPostSelectionListener(selectionListener);

        // The section is created on first use, so persistable state always has a place to be read
        // from and written to.
        settings = DialogSettings.getOrCreateSection(HistoryUiPlugin.getDefault().getDialogSettings(), SETTINGS_SECTION_ID);
        // Persistence is set up after the base class has built the controls, because the annotated
        // actions and table must already exist to restore their state.
        persistable = PersistantAnnotations.init(this);
        persistable.initState(settings);
    }

    @Override
    public void closed()
    {
        // Saves action check states and table layout before the base class handles closing.
        persistable.saveState(settings);
        super.closed();
    }

    @Override
    public synchronized void startTranslating()
    {
        // The first translation also triggers an immediate indexing pass and enables queue-driven
        // indexing; the flag is never cleared in this class, so this happens once per view.
        if (!indexable)
        {
            indexable = true;
            scheduleIndexingTask(0);
        }
        super.startTranslating();
    }

    @Override
    public void dispose()
    {
        // Stops the indexing scheduler from accepting new tasks before listeners are detached.
        scheduledExecutorService.shutdown();
        resourceQueue.removeQueuePostChangeListener(queueChangedListener);
        getSite().getWorkbenchWindow().getSelectionService().removePostSelectionListener(selectionListener);
        super.dispose();
    }

    protected void handleTextSelection(ITextSelection selection)
    {
        // Blank selections just clear the view; non-blank ones replace the active text and
        // translate right away when auto-translate is checked.
        if (!StringUtils.isBlank(selection.getText()))
        {
            clear();
            setActiveText(selection.getText());

            if (autoTranslatableAction.isChecked())
            {
                startTranslating();
            }
        }
        else
        {
            clear();
        }
    }

    protected void handleStructedSelection(IStructuredSelection selection)
    {
        // A null first element clears here and then falls through to the type checks below, where
        // it ends in the final else branch.
        Object data = selection.getFirstElement();
        if (data == null)
        {
            clear();
        }
        // A context query is taken as-is; setActiveQuery also syncs the project and language
        // combos to it.
        if (data instanceof IContextTranslationQuery)
        {
            IContextTranslationQuery query = (IContextTranslationQuery)data;
            setActiveQuery(query);
        }
        else if (data instanceof ISingleTranslationQuery)
        {
            ISingleTranslationQuery singleQuery = (ISingleTranslationQuery)data;
            // A single query is converted into a context query, keeping its text, target and
            // source languages and whether processing is needed.
            IContextTranslationQuery query = new ContextTranslationQuery.Builder(singleQuery.getText(), singleQuery.getTargetLanguage())
                    .sourceLanguage(singleQuery.getSourceLanguage())
                    .isProcessing(singleQuery.isProcessingNeeded())
                    .build();
            setActiveQuery(query);
        }
        else
        {
            clear();
            return;
        }
        // Objects that can receive a translation are remembered so double-click and the context
        // menu can apply a chosen row to them.
        if (data instanceof IApplicable)
        {
            setApplicableObject((IApplicable)data);
        }

        // While the view is hidden or auto-translate is off, old rows are removed so stale results
        // are not shown for the new query.
        if (autoTranslatableAction.isChecked() && isTop)
        {
            startTranslating();
        }
        else
        {
            tableViewer.getTable().removeAll();
        }
    }

    public void broughtToTop()
    {
        isTop = true;
    }

    public void hidden()
    {
        isTop = false;
    }

    protected void initMainControl(Composite top)
    {
        Composite tablePlaceholder = new Composite(top, SWT.NONE);
        TableColumnLayout tableColumnLayout = new TableColumnLayout();
        tablePlaceholder.setLayout(tableColumnLayout);

        // FULL_SELECTION lets the user select a row by clicking anywhere on it, which the
        // double-click and copy handlers rely on.
        tableViewer = new TableViewer(tablePlaceholder, SWT.H_SCROLL | SWT.V_SCROLL | SWT.FULL_SELECTION | SWT.BORDER);
        createColumns(tableColumnLayout);

        final Table table = tableViewer.getTable();
        table.setHeaderVisible(true);
        table.setLinesVisible(true);

        tableViewer.setContentProvider(new ArrayContentProvider());

        GridData gridData = new GridData();
        gridData.verticalAlignment = GridData.FILL;
        gridData.horizontalSpan = 2;
        gridData.grabExcessHorizontalSpace = true;
        gridData.grabExcessVerticalSpace = true;
        gridData.horizontalAlignment = GridData.FILL;

        tablePlaceholder.setLayoutData(gridData);

        // applies the selected translation to the applicable object
        tableViewer.addDoubleClickListener((DoubleClickEvent event) -> {
            // Takes the first selected row; its getText returns the first column, which is the
            // translation value.
            TableItem item = tableViewer.getTable().getSelection()[0];
            if (item != null && getApplicalbleObject().isPresent())
            {
                getApplicalbleObject().ifPresent(q -> {
                    String text = item.getText();
                    // Single queries decide case conversion themselves through their processing
                    // flag; for other applicable objects the smart-apply check box decides.
                    boolean needConvert = q instanceof ISingleTranslationQuery
                            ? ((ISingleTranslationQuery)q).isProcessingNeeded()
                            : smartApplyAction.isChecked();
                    if (needConvert)
                    {
                        text = convertTextToProperCase(item.getText());
                    }
                    q.apply(text);
                });
            }
        });

        // The copy action is created before it is registered as the global Copy handler and added
        // to the context menu, both of which use it.
        copyAction = createCopyAction();
        hookGlobalActions();
        createContextMenu();
    }

    @Override
    protected void clear()
    {
        super.clear();
        // After clearing, the query is rebuilt from the current text, selected language and
        // selected project rather than from the previous query.
        activeQuery = createQueryFromState();
        tableViewer.getTable().removeAll();
        hideError();
    }

    protected Job createTranslationJob()
    {
        ContextTranslationQuery.Builder builder = ContextTranslationQuery.Builder.valueOf(activeQuery);

        // Copies the view's active text into the query only when it differs, trimming it, so a
        // query that came from a selection keeps its own text otherwise.
        if (!getActiveText().equals(activeQuery.getText()))
        {
            builder.text(getActiveText().trim());
        }

        // The query is bound to the currently selected project when it names a different one or
        // none.
        getProjectName().ifPresent((String projName) -> {
            if (!projName.equals(activeQuery.getProjectName()))
            {
                builder.projectName(projName);
            }
        });
        activeQuery = builder.build();

        // The job lambda reads the activeQuery field when it runs, so a change made between
        // scheduling and running is what gets translated.
        return Job.create(getTitle(), monitor -> {
            SubMonitor subMonitor = SubMonitor.convert(monitor, 100);

            try
            {
                // Cancellation is checked before and after the provider call, because the call
                // itself does not receive the monitor.
                if (subMonitor.isCanceled())
                {
                    return Status.CANCEL_STATUS;
                }

                // The provider call may take time and runs on the job thread, off the UI thread.
                List<IScopedTranslationProvider.IScopedTranslationResult> result = scopedTranslationProvider.translate(activeQuery);

                if (subMonitor.isCanceled())
                {
                    return Status.CANCEL_STATUS;
                }

                // Table updates must happen on the UI thread, so the results are posted with
                // asyncExec.
                Display.getDefault().asyncExec(() -> {
                    showTranslations(result);
                });
            }
            catch (TranslationServiceException | HistoryDataBaseException exc)
            {
                // Provider and history database failures are logged and returned as an error
                // status carrying the exception message.
                HistoryUiPlugin.logError(exc);
                return Status.error(exc.getMessage(), exc);
            }

            return Status.OK_STATUS;
        });
    }

    protected void initToolBar(IToolBarManager tbm)
    {
        ToolBarManager toolBarManager = (ToolBarManager)tbm;

        // The label provider starts with no language names; initProjectCombo's listener fills it
        // when a project is selected.
        languageLabelProvider = new LanguageLabelProvider(Collections.emptyMap());
        MenuActionComboBox<String> langMenuCombo = new MenuActionComboBox<>(languageLabelProvider);
        langMenuCombo.setImageDescriptor(SharedImages.getImageDescriptor("com.e1c.langtool.flags.ui/obj16/default.png")); //$NON-NLS-1$
        ActionContributionItem langItem = new ActionContributionItem(langMenuCombo);
        langItem.setMode(ActionContributionItem.MODE_FORCE_TEXT);
        // On language change the button shows the language code, or " - " when none, and the flag
        // image looked up under that code, with a default image otherwise.
        langMenuCombo.addSelectionListener(SelectionListener.widgetSelectedAdapter((SelectionEvent event) -> {
            langMenuCombo.setText(langMenuCombo.getSelectionItem().orElse(" - ")); //$NON-NLS-1$
            String img = langMenuCombo.getSelectionItem().orElse("com.e1c.langtool.flags.ui/obj16/default.png"); //$NON-NLS-1$
            langMenuCombo.setImageDescriptor(SharedImages.getImageDescriptor(img));

            // Only the target language of activeQuery changes; its text and project stay as they
            // were.
            languageCombo.getSelectionItem().ifPresent((String lang) ->
                    activeQuery = ContextTranslationQuery.Builder.valueOf(activeQuery).targetLanguage(lang).build()
            );

            // The tool bar is re-laid out because the button text and image width change with the
            // selected language.
            toolBarManager.getControl().pack(true);
            toolBarManager.getControl().update();
            toolBarManager.getControl().redraw();
        }));
        languageCombo = langMenuCombo;

        // The builder callback stores the auto-translate action in the field, which initMenu and
        // the selection handlers later read.
        new ToolBarBuilder(tbm)
                .item(langItem)
                .separator()
                .runTranslationAction(this::startTranslating)
                .autoTranslatableAction(action -> autoTranslatableAction = action)
                .build();
    }

    @Override
    protected void initMenu(IMenuManager menuManager)
    {
        // Building the projects menu also initializes the project combo and selects the first
        // registered project.
        menuManager.add(createTranslatingProjectsMenu());
        menuManager.add(autoTranslatableAction);
        menuManager.add(new Separator());
        Action action = new ActionAdapter.DefaultAction(Messages.ProjectTranslationView_SmartApplyActionTitle, IAction.AS_CHECK_BOX);
        action.setToolTipText(Messages.ProjectTranslationView_SmartApplyActionTooltip);
        smartApplyAction = action;
        menuManager.add(smartApplyAction);
        menuManager.add(new Separator());
        // Manual index update schedules an indexing task with no delay.
        Action updateIndexAction = ActionAdapter.fromRunnable(Messages.ProjectTranslationView_UpdateIndexAction, IAction.AS_PUSH_BUTTON, () ->
            scheduleIndexingTask(0)
        );
        menuManager.add(updateIndexAction);
        // The check state of this action gates queue-driven indexing and the re-translation after
        // indexing.
        autoIndexingAction = new ActionAdapter.DefaultAction(Messages.ProjectTranslationView_AutoIndexingAction, IAction.AS_CHECK_BOX);
        menuManager.add(autoIndexingAction);
        // The queue listener is registered here, after autoIndexingAction exists, since the
        // listener reads it on every event.
        createQueueChangedListener();
        menuManager.add(new Separator());
        super.initMenu(menuManager);
    }

    private void scheduleIndexingTask(int delayInSeconds)
    {
        // Runs on the scheduler thread: for each built project the queue's participants are
        // invoked asynchronously, and the callback may start a new translation.
        ScheduledFuture<?> newFuture = scheduledExecutorService.schedule(() -> {
            resourceQueue.getBuiltProjects().forEach((IProject proj) -> {
                resourceQueue.asyncInvokeParticipants(proj, () -> {
                    // Re-translation after indexing only happens when both auto-indexing and
                    // auto-translate are checked, and it is posted to the UI thread because
                    // startTranslating touches widgets.
                    if (autoIndexingAction.isChecked()
                            && activeQuery != null && autoTranslatableAction.isChecked())
                    {
                        Display.getDefault().asyncExec(ProjectTranslationView.this::startTranslating);
                    }
                });
            });
        }, delayInSeconds, TimeUnit.SECONDS);

        // Remembers the new task so the next queue event can cancel it if it has not yet started.
        autoIndexingFuture = Optional.of(newFuture);
    }

    private void createQueueChangedListener()
    {
        queueChangedListener = event -> {
            // Events are ignored while auto-indexing is unchecked or before the first translation
            // has enabled indexing.
            if (!autoIndexingAction.isChecked()
                    || !indexable)
            {
                return;
            }
            // if a job is waiting, cancel it if it hasn't started yet
            autoIndexingFuture.ifPresent(future -> {
                // A non-negative remaining delay means the task is not yet due; cancel(false) does
                // not interrupt a task already running, and a new task with the usual delay is
                // scheduled either way, so bursts of events keep pushing indexing back.
                if (future.getDelay(TimeUnit.MILLISECONDS) >= 0)
                {
                    future.cancel(false);
                }
                // schedule a new indexing task
                scheduleIndexingTask(AUTO_INDEXING_DELAY);
            });
            // schedule a new indexing task if there was no one
            if (!autoIndexingFuture.isPresent())
            {
                // Only reached when no task has ever been scheduled, since scheduleIndexingTask
                // always leaves the field present.
                scheduleIndexingTask(AUTO_INDEXING_DELAY);
            }
        };
        resourceQueue.addQueuePostChangeListener(queueChangedListener);
    }

    private Map<String, String> getSupportedLanguages()
    {
        // Merges the selected project's interface and model languages keyed by code; a code in
        // both keeps the model language's name because it is put last. With no project selected
        // the map is empty.
        final Map<String, String> langs = new HashMap<>();
        projectCombo.getSelectionItem().ifPresent(project -> {
            project.getInterfaceLanguages().forEach((TranslateLanguage lang) -> {
                langs.put(lang.getLanguageCode(), lang.getName());
            });
            project.getModelLanguages().forEach((TranslateLanguage lang) -> {
                langs.put(lang.getLanguageCode(), lang.getName());
            });
        });
        return langs;
    }

    private List<ITranslatingProject> getRegistredTranslatingProjects()
    {
        // Scans every workspace project and keeps only those the manager reports as translating.
        IProject[] projects = ResourcesPlugin.getWorkspace().getRoot().getProjects();
        List<ITranslatingProject> result = new ArrayList<>();
        for (IProject project : projects)
        {
            ITranslatingProject translatingProject = translatingProjectManager.getProject(project);
            if (translatingProject.isTranslating())
            {
                result.add(translatingProject);
            }
        }
        return result;
    }

    private void initProjectCombo()
    {
        // Creates a fresh combo each call, replacing the field; callers use the new instance from
        // here on.
        MenuActionComboBox<ITranslatingProject> projCombo = new MenuActionComboBox<>(new LabelProvider());
        projectCombo = projCombo;
        projCombo.addSelectionListener(SelectionListener.widgetSelectedAdapter((SelectionEvent event) -> {
            // The previous language is captured before the language list is rebuilt so it can be
            // reselected if the new project supports it.
            Optional<String> selectedLanguage = languageCombo.getSelectionItem();
            projectCombo.getSelectionItem().ifPresent((ITranslatingProject proj) ->
                activeQuery = ContextTranslationQuery.Builder.valueOf(activeQuery)
                        .projectName(proj.getProject().getName())
                        .build());

            // The rebuild happens under the combo's lock so another thread locking the same combo
            // sees a complete list.
            synchronized (languageCombo)
            {
                Map<String, String> supportedLanguages = getSupportedLanguages();
                languageLabelProvider.setLanguages(supportedLanguages);
                languageCombo.clear();
                supportedLanguages.keySet().forEach(languageCombo::addItem);
                // Keeps the previous language when the new project also offers it; otherwise
                // deselects. Example: "de" selected, new project offers "en" and "fr", so indexOf
                // gives -1 and the combo is deselected.
                if (!selectedLanguage.isPresent())
                {
                    languageCombo.deselect();
                }
                else
                {
                    // Language combo items are the keys of the supported-language map, so the old
                    // code is looked up by value.
                    String lang = selectedLanguage.get();
                    int ix = languageCombo.indexOf(lang);
                    if (ix != -1)
                    {
                        languageCombo.select(ix);
                    }
                    else
                    {
                        languageCombo.deselect();
                    }
                }
            }

            // The description line is refreshed before the fallback language selection below.
            showProjectDescription();
            // The first language is selected only when the previous one is not supported.
            if (languageCombo.count() > 0 && !languageCombo.getSelectionItem().isPresent())
            {
                // With nothing selected, the first language in the rebuilt list is picked; its
                // order follows the HashMap key order.
                languageCombo.select(0);
            }
        }));

        // Initial entries come from the workspace scan, filled after the listener is attached.
        projectCombo.clear();
        List<ITranslatingProject> registeredProjects = getRegistredTranslatingProjects();
        registeredProjects.forEach(projectCombo::addItem);
    }

    private IContributionItem createTranslatingProjectsMenu()
    {
        // The combo must exist before the menu listener and the initial selection below use it.
        initProjectCombo();

        MenuManager mm = new MenuManager(Messages.ContextTranslationView_TranslatingProjectMenuItem);
        // The menu is emptied and rebuilt each time it opens, so it reflects projects registered
        // since the last opening.
        mm.setRemoveAllWhenShown(true);

        mm.addMenuListener(manger -> {
            // The current project is read before the combo is cleared, so the matching radio item
            // can be checked after the rebuild.
            ITranslatingProject selectedProject = projectCombo.getSelectionItem().orElse(null);

            // Rebuilds the combo items under its lock while creating one radio action per project;
            // choosing an action selects that project through setProject.
            synchronized (projectCombo)
            {
                projectCombo.clear();
                List<ITranslatingProject> registeredProjects = getRegistredTranslatingProjects();
                registeredProjects.forEach((ITranslatingProject registeredProject) -> {
                    Action item = ActionAdapter.fromRunnable(registeredProject.getProject().getName(), IAction.AS_RADIO_BUTTON, () ->
                            setProject(registeredProject)
                    );
                    projectCombo.addItem(registeredProject);
                    // Project equality decides which radio item shows as checked; if the old
                    // project is no longer registered, none is checked.
                    if (registeredProject.equals(selectedProject))
                    {
                        item.setChecked(true);
                    }
                    mm.add(item);
                });
            }
        });

        // The first registered project is selected up front so the view has a project before the
        // menu is ever opened.
        if (projectCombo.count() > 0)
        {
            projectCombo.select(0);
        }
        return mm;
    }

    private void showProjectDescription()
    {
        // The project name is shown only when there is more than one project to choose from;
        // otherwise the description is blank.
        if (projectCombo.count() > 1)
        {
            projectCombo.getSelectionItem().ifPresent(proj ->
                setContentDescription(Messages.ContextTranslationView_SelectedProject + proj.getProject().getName()));
        }
        else
        {
            setContentDescription(""); //$NON-NLS-1$
        }
    }

    private void showTranslations(List<IScopedTranslationProvider.IScopedTranslationResult> translations)
    {
        // The posted update may run after the view was disposed, so the table is checked first.
        if (!tableViewer.getTable().isDisposed())
        {
            tableViewer.getTable().removeAll();
            translations.forEach(tableViewer::add);
        }
    }

    /*
     * Hooks global actions
     */
    private void hookGlobalActions()
    {
        // Makes the workbench Copy command run copyAction while this view is active.
        IActionBars bars = getViewSite().getActionBars();
        bars.setGlobalActionHandler(ActionFactory.COPY.getId(), copyAction);

    }

    private void createContextMenu()
    {
        MenuManager menuMgr = new MenuManager();
        menuMgr.setRemoveAllWhenShown(true);
        // The menu is rebuilt on each showing; the reverse-case item appears only when there is an
        // object to apply a translation to.
        menuMgr.addMenuListener(mgr -> {
            mgr.add(copyAction);
            if (getApplicalbleObject().isPresent())
            {
                mgr.add(applyInReverseCaseAction());
            }
        });
        // The menu is attached to the table control and registered with the site so other
        // contributions can add to it.
        Menu menu = menuMgr.createContextMenu(tableViewer.getControl());
        tableViewer.getControl().setMenu(menu);
        getSite().registerContextMenu(menuMgr, tableViewer);
    }

    private IAction createCopyAction()
    {
        // Copy runs against the current table selection at the time it is invoked.
        return new Action(Messages.ContextTranslationView_CopyTranslationPopupMenuText)
        {
            @Override
            public void run()
            {
                copyTranslationText();
            }
        };
    }

    private IAction applyInReverseCaseAction()
    {
        // Applies the selected translation after reverseCase, regardless of the smart-apply
        // setting.
        return new Action(Messages.ContextTranslationView_ApplyTranslationInReversedCaseMenuItem)
        {
            @Override
            public void run()
            {
                // Guards against an empty selection by treating it as no item.
                TableItem[] selectedItems = tableViewer.getTable().getSelection();
                TableItem item = selectedItems.length > 0 ? selectedItems[0] : null;
                if (item != null && getApplicalbleObject().isPresent())
                {
                    String reversedText = reverseCase(item.getText());
                    // SafeRunner keeps an exception from the applicable object out of the menu
                    // handler.
                    getApplicalbleObject().ifPresent(q ->
                            SafeRunner.run(() -> q.apply(reversedText)));
                }
            }
        };
    }

    private String convertTextToProperCase(String text)
    {
        // Without an active query there is no source text to compare against, so the text is
        // returned unchanged.
        if (activeQuery == null)
        {
            return text;
        }

        // Camel-case stays camel-case only when the source text is camel-case too; every other
        // combination goes through reverseCase.
        if (StringUtils.isCamelCase(activeQuery.getText()) && StringUtils.isCamelCase(text))
        {
            return text;
        }

        return reverseCase(text);
    }

    private String reverseCase(String text)
    {
        // Camel-case text is turned into plain text by nameToText; anything else takes the
        // split-and-join path below.
        if (StringUtils.isCamelCase(text))
        {
            return StringUtils.nameToText(text);
        }
        // Splits on single spaces, passes each word through StringUtils.capitalize and
        // concatenates with no separator, so two words become one token.
        return Arrays.stream(text.split(" ")) //$NON-NLS-1$
                .reduce("", (res, s) -> res + StringUtils.capitalize(s)); //$NON-NLS-1$
    }

    private void copyTranslationText()
    {
        Table translationTable = tableViewer.getTable();
        // Nothing is copied when no row is selected.
        if (translationTable.getSelectionCount() < 1)
        {
            return;
        }
        // Copies the first column of the first selected row as plain text; the clipboard is
        // disposed once contents are set.
        Clipboard clipboard = new Clipboard(translationTable.getDisplay());
        String textData = translationTable.getSelection()[0].getText();
        TextTransfer textTransfer = TextTransfer.getInstance();
        Transfer[] transfers = new Transfer[] { textTransfer };
        Object[] data = new Object[] { textData };
        clipboard.setContents(data, transfers);
        clipboard.dispose();
    }

    private void createColumns(TableColumnLayout layout)
    {
        // Initial widths differ, but equal weights of 20 with a minimum of 10 give both columns
        // the same share under the table layout.
        TableViewerColumn transCol = createTableViewerColumn(Messages.ContextTranslationView_TranslationColumnName, 250);
        // Table elements are the scoped results added by showTranslations, so both label providers
        // cast them to the result interfaces.
        layout.setColumnData(transCol.getColumn(), new ColumnWeightData(20, 10, true));
        transCol.setLabelProvider(new ColumnLabelProvider()
        {
            @Override
            public String getText(Object element)
            {
                IHistoryTranslationProvider.ITranslationResult trans = (IHistoryTranslationProvider.ITranslationResult)element;
                return trans.value();
            }

            @Override
            public Color getBackground(Object element)
            {
                return getColorForScope((IScopedTranslationProvider.IScopedTranslationResult)element);
            }
        });

        TableViewerColumn countCol = createTableViewerColumn(Messages.ContextTranslationView_DetailColumnName, 70);
        layout.setColumnData(countCol.getColumn(), new ColumnWeightData(20, 10, true));
        // Detail column text is the total count plus a suffix, drawn as a link; clicking it opens
        // the detail dialog for that row.
        countCol.setLabelProvider(new LinkLabelProvider(new ColumnLabelProvider()
        {
            @Override
            public String getText(Object trans)
            {
                IHistoryTranslationProvider.ITranslationResult result = (IHistoryTranslationProvider.ITranslationResult)trans;
                return result.totalCount() + Messages.ContextTranslationView_ResultsSuffixForDetailColumn;
            }

            @Override
            public Color getBackground(Object element)
            {
                return getColorForScope((IScopedTranslationProvider.IScopedTranslationResult)element);
            }
        }, trans -> {
            // The dialog is created before opening so it has controls when the result and active
            // text are passed in.
            IHistoryTranslationProvider.ITranslationResult result = (IHistoryTranslationProvider.ITranslationResult)trans;
            DetailTranslationDialog dialog = new DetailTranslationDialog(getTopComposite().getShell());
            dialog.create();
            dialog.open(result, getActiveText());
        }));
    }

    private Color getColorForScope(IScopedTranslationProvider.IScopedTranslationResult scopedTranslation)
    {
        // Off the UI thread there is no current display, so the default one is used.
        Display display = Display.getCurrent();
        if (display == null)
        {
            display = Display.getDefault();
        }
        // A scope without a configured color gets the system white background.
        Optional<RGB> color = HistoryTransPrefs.getScopeColorByScopeId(scopedTranslation.getScopeId());
        if (color.isPresent())
        {
            RGB rgb = color.get();
            return new Color(display, rgb.red, rgb.green, rgb.blue);
        }
        // System colors are owned by the display, so this one needs no separate disposal.
        return display.getSystemColor(SWT.COLOR_WHITE);
    }

    private TableViewerColumn createTableViewerColumn(String title, int bound)
    {
        // Columns are resizable and movable, which is part of the table state the persistence
        // annotation saves.
        final TableViewerColumn viewerColumn = new TableViewerColumn(tableViewer, SWT.NONE);
        final TableColumn column = viewerColumn.getColumn();
        column.setText(title);
        column.setWidth(bound);
        column.setResizable(true);
        column.setMoveable(true);
        return viewerColumn;
    }

    /*
     * Selection listener creates query object from incoming selection
     */
    private ISelectionListener createSelectionListener()
    {
        // The view's own selections and empty selections clear it, so it never translates its own
        // rows.
        return (part, selection) -> {
            // Structured selections that are neither queries nor single queries also end up
            // clearing the view.
            if (part == this || selection.isEmpty())
            {
                clear();
            }
            else if (selection instanceof IStructuredSelection)
            {
                try
                {
                    handleStructedSelection((IStructuredSelection)selection);
                }
                catch (InvalidLanguagesException e)
                {
                    // An unsupported target language from a query shows an error in the view
                    // instead of raising the exception to the workbench.
                    showError(Messages.ContextTranslationView_LanguageNotSupportedErrorTitle,
                            Messages.ContextTranslationView_LanguageNotSupportedErrorDetail,
                            e);
                }
            }
            else if (selection instanceof ITextSelection)
            {
                handleTextSelection((ITextSelection)selection);
            }
        };
    }

    private void setActiveQuery(IContextTranslationQuery query)
    {
        // Setting the text first rebuilds activeQuery; it is replaced by the incoming query at the
        // end anyway.
        setActiveText(query.getText());
        if (query.getProjectName() != null)
        {
            // The project is looked up by name; setProject selects it only if it is in the combo
            // and otherwise leaves the selection unchanged.
            ITranslatingProject project = translatingProjectManager.getProject(query.getProjectName());
            setProject(project);
        }
        if (query.getTargetLanguage() != null)
        {
            setTargetLanguage(query.getTargetLanguage());
        }
        // Assigned last so the incoming query wins over the copies built while syncing the combos.
        this.activeQuery = query;
    }

    private IContextTranslationQuery createQueryFromState()
    {
        String text = getActiveText();
        // Starts with an empty target language and fills language and project from the combos when
        // they have a selection.
        ContextTranslationQuery.Builder builder = new ContextTranslationQuery.Builder(text, ""); //$NON-NLS-1$

        // getProject may create and fill the project combo if it does not exist yet.
        getTargetLanguage().ifPresent(builder::targetLanguage);
        getProject().ifPresent((ITranslatingProject proj) ->
                builder.projectName(proj.getProject().getName()));

        return builder.build();
    }

    /*
     * Selects element in combo if it exists
     * Returns flag indicating was selection or not
     */
    private <T> boolean selectIfPresent(IComboBox<T> combo, T value)
    {
        // A negative index means the value is not in the combo; the current selection is then left
        // unchanged and false is returned.
        int ix = combo.indexOf(value);
        if (ix >= 0)
        {
            combo.select(ix);
            return true;
        }
        return false;
    }

    /**
     * Wraps another label provider to draw its text as an underlined blue link and turns mouse
     * presses on that text into a callback with the row element.
     */
    private static class LinkLabelProvider
            extends StyledCellLabelProvider
    {
        /**
         * The delegate supplies the text and background; this class only adds the link styling.
         */
        private final CellLabelProvider delegate;
        /**
         * Column index of the cells this provider drew, set on each update; it stays -1 until the
         * first update, so no click matches before then.
         */
        private int columnIndex = -1;
        private final Consumer<Object> click;
        /*
         * Cached average char width
         */
        private int charWidth;

        public LinkLabelProvider(CellLabelProvider delegate, Consumer<Object> onClick)
        {
            super();
            this.delegate = delegate;
            this.click = onClick;
        }

        @Override
        public void initialize(ColumnViewer viewer, ViewerColumn column)
        {
            super.initialize(viewer, column);
            MouseClickListener mouseListener = new MouseClickListener(viewer);
            viewer.getControl().addMouseListener(mouseListener);
        }

        @Override
        protected void paint(Event event, Object element)
        {
            super.paint(event, element);
            // The average char width is cached from the font used for painting, for estimating
            // link width in click tests.
            charWidth = event.gc.getFontMetrics().getAverageCharWidth();
        }

        @Override
        public void update(ViewerCell cell)
        {
            // The delegate fills text and colors first, so the style range can cover the full text
            // length.
            delegate.update(cell);
            StyleRange s = new StyleRange();
            s.foreground = cell.getItem().getDisplay().getSystemColor(SWT.COLOR_BLUE);
            s.underline = true;
            s.start = 0;
            // The style spans the whole text, from offset 0 to its length.
            s.length = cell.getText().length();
            cell.setStyleRanges(new StyleRange[] {s});
            // Remembers which column this provider serves, because the mouse listener is attached
            // to the whole control and sees clicks on every column.
            columnIndex = cell.getColumnIndex();
        }

        private final class MouseClickListener
                extends MouseAdapter
        {
            private final ColumnViewer viewer;

            public MouseClickListener(ColumnViewer viewer)
            {
                this.viewer = viewer;
            }

            @Override
            public void mouseDown(MouseEvent e)
            {
                // The point is in control coordinates, as getCell expects.
                Point point = new Point(e.x, e.y);
                ViewerCell cell = viewer.getCell(point);
                // Only presses over the link text in the link column trigger the callback; presses
                // elsewhere in the table are ignored.
                if (isOverOn(point, viewer))
                {
                    click.accept(cell.getElement());
                }
            }

            private boolean isOverOn(final Point point, final ColumnViewer viewer)
            {
                ViewerCell cell = viewer.getCell(point);
                if (cell != null && cell.getColumnIndex() == columnIndex)
                {
                    // Text bounds are used for the left edge and height, and the width is replaced
                    // by an estimate below.
                    Rectangle rect = cell.getTextBounds();
                    /* Recalculate bounds using char width */
                    rect.width = cell.getText().length() * charWidth;
                    // Width is text length times the cached char width; for "12 results" with an
                    // average width of 7 the clickable width is 10 × 7 = 70 pixels from the text
                    // start.
                    if (rect.contains(point))
                    {
                        return true;
                    }
                }
                return false;
            }
        }
    }
}
