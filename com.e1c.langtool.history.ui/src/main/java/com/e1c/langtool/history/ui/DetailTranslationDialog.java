/*
 * Shows history translation records in a modeless, non-blocking table dialog and loads them one
 * page at a time. open(result, query) sizes the shell and builds a title from the query. It stores
 * the query in queryText, then queues showTranslations on the UI thread and opens the dialog.
 * showTranslations takes the first page from the result's page iterator and, if more pages remain,
 * wires the load button to loadPage with that same iterator. The source value column reads
 * queryText on every cell update to highlight matches, so open must set it before rows are added.
 */
package com.e1c.langtool.history.ui;

import com.e1c.langtool.common.StringUtils;
import com.e1c.langtool.history.db.IProjectTranslation;
import com.e1c.langtool.history.db.pagination.IPage;
import com.e1c.langtool.history.provider.IHistoryTranslationProvider;
import com.e1c.langtool.history.ui.prefs.PreferenceProvider;
import com.e1c.langtool.ui.common.UiSynchronizer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.StyledCellLabelProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.jface.viewers.ViewerCell;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;

public class DetailTranslationDialog extends Dialog
{
    private TableViewer tableViewer;
    private Button loadPageButton;
    /**
     * The query exactly as passed to open, read by the source value column's label provider each
     * time a cell is painted.
     */
    private String queryText;

    public DetailTranslationDialog(Shell parent)
    {
        super(parent);
        // setBlockOnOpen(false) makes open() return at once instead of running its own event loop,
        // so the caller keeps control while the dialog stays up.
        setShellStyle(SWT.MODELESS | SWT.CLOSE | SWT.TITLE | SWT.RESIZE);
        setBlockOnOpen(false);
    }

    // The dialog has no OK/Cancel buttons
    @Override
    protected void createButtonsForButtonBar(Composite parent)
    {
        // Since no buttons are added, zeroing the button bar layout's vertical margin keeps the
        // empty bar from taking height.
        GridLayout layout = (GridLayout)parent.getLayout();
        layout.marginHeight = 0;
    }

    @Override
    protected Control createDialogArea(Composite parent)
    {
        Composite composite = (Composite)super.createDialogArea(parent);
        composite.setLayout(new GridLayout());
        // The viewer must exist before createColumns runs, because createTableViewerColumn
        // attaches each column to the tableViewer field.
        tableViewer = new TableViewer(composite,
                                            SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER);
        createColumns();
        Table table = tableViewer.getTable();
        table.setHeaderVisible(true);
        table.setLinesVisible(true);
        // No input is ever set; rows are appended one at a time with tableViewer.add as pages
        // arrive.
        tableViewer.setContentProvider(new ArrayContentProvider());
        tableViewer.getControl().setLayoutData(
            new GridData(SWT.FILL, SWT.FILL, true, true));
        loadPageButton = new Button(composite, SWT.NONE);
        loadPageButton.setText(Messages.DetailTranslationDialog_LoadNewPageButton);
        loadPageButton.setLayoutData(new GridData(SWT.FILL, GridData.END, true, false));
        // Stays hidden until showTranslations finds that a second page exists.
        loadPageButton.setVisible(false);

        return composite;
    }

    public int open(IHistoryTranslationProvider.ITranslationResult result, String query)
    {
        Shell shell = getShell();
        shell.setSize(1000, 350);
        // Each line of the query is trimmed and the lines are joined by single spaces, e.g. " Open
        // \n file " becomes "Open file".
        String title = Arrays.stream(query.trim().split("\n")).map(String::trim).collect(Collectors.joining(" "));
        shell.setText(Messages.DetailTranslationDialog_Title + " \"" + title + "\"");
        queryText = query;
        // Deferred so the table is filled after open() has created the dialog's widgets.
        UiSynchronizer.defaultAsyncExec(() -> showTranslations(result));
        return open();
    }

    private void showTranslations(IHistoryTranslationProvider.ITranslationResult result)
    {
        int pageSize = PreferenceProvider.getDetailTranslationsPageSize();
        // Each next() consumes one page; this single iterator is captured by the button listener
        // and shared with every later loadPage call.
        Iterator<IPage<IProjectTranslation>> iterator = result.iterator(pageSize);
        if (iterator.hasNext())
        {
            iterator.next().forEach(tableViewer::add);
        }
        // The button appears only when a second page exists; a single-page result leaves it
        // hidden.
        if (iterator.hasNext())
        {
            loadPageButton
                .addSelectionListener(SelectionListener.widgetSelectedAdapter(event -> UiSynchronizer
                    .asyncExec(loadPageButton, () -> loadPage(iterator))));
            loadPageButton.setVisible(true);
        }
        else
        {
            loadPageButton.setVisible(false);
        }
    }

    private void loadPage(Iterator<IPage<IProjectTranslation>> iterator)
    {
        // Relies on the caller: the button is hidden as soon as the iterator runs out, so next()
        // is only reached while pages remain.
        iterator.next().forEach(tableViewer::add);
        if (!iterator.hasNext())
        {
            loadPageButton.setVisible(false);
        }
    }

    private StyleRange getStyleRange(final String sourceString,
                                     final String subString,
                                     final int color)
    {

        // Finds only the first occurrence; callers check containment or equality first, so the
        // index is not -1. E.g. value "open file", part "file" gives a range starting at 5 with
        // length 4.
        final int startIndex = sourceString.indexOf(subString);
        return new StyleRange(startIndex,
                              subString.length(),
                              null,
                              Display.getCurrent().getSystemColor(color));
    }

    private void createColumns()
    {
        TableViewerColumn transCol =
            createTableViewerColumn(Messages.DetailTranslationDialog_TranslationColumnName, 120);
        transCol.setLabelProvider(createColumnProvider(IProjectTranslation::getTranslation));

        TableViewerColumn sourceValueCol =
            createTableViewerColumn(Messages.DetailTranslationDialog_SourceValueColumnName, 120);
        sourceValueCol.setLabelProvider(createColumnProvider(IProjectTranslation::getValue));
        sourceValueCol.setLabelProvider(new StyledCellLabelProvider()
        {

            @Override
            public void update(ViewerCell cell)
            {
                // Ranges are computed on lowercase copies of the value and query, while the text
                // shown keeps its original case.
                IProjectTranslation trans = (IProjectTranslation) cell.getElement();
                cell.setText(trans.getValue());

                String lowerValue = trans.getValue().toLowerCase();
                String lowerQuery = queryText.toLowerCase();

                // Exact match highlights the whole value, otherwise each word of the query
                List<StyleRange> styleRanges = new ArrayList<>();
                // A value equal to the whole query, ignoring case, gets one green range from
                // offset 0 covering the query's length; any other value gets yellow ranges for its
                // matching words.
                if (!lowerValue.equals(lowerQuery))
                {
                    // Each space-separated part is highlighted at its first occurrence only, since
                    // indexOf finds the first match. A part the value lacks gets no range.
                    for (String part : StringUtils.nameToText(queryText).toLowerCase().split(" "))
                    {
                        if (lowerValue.contains(part))
                        {
                            styleRanges.add(getStyleRange(lowerValue, part, SWT.COLOR_YELLOW));
                        }
                    }
                }
                else
                {
                    styleRanges.add(getStyleRange(lowerValue, lowerQuery, SWT.COLOR_GREEN));
                }
                final StyleRange[] resultStyleRanges = styleRanges.toArray(new StyleRange[styleRanges.size()]);
                cell.setStyleRanges(resultStyleRanges);
                // The parent update paints the text set above using the style ranges attached to
                // the cell.
                super.update(cell);
            }
        });

        TableViewerColumn resourceIdCol =
            createTableViewerColumn(Messages.DetailTranslationDialog_ResourceIdColumnName, 220);
        resourceIdCol.setLabelProvider(createColumnProvider(IProjectTranslation::getResourceId));

        TableViewerColumn featureKeyCol =
            createTableViewerColumn(Messages.DetailTranslationDialog_FeatureKeyColumnName, 220);
        featureKeyCol.setLabelProvider(createColumnProvider(IProjectTranslation::getFeatureKey));

        TableViewerColumn featureNameCol =
            createTableViewerColumn(Messages.DetailTranslationDialog_FeatureNameColumnName, 110);
        featureNameCol.setLabelProvider(createColumnProvider(IProjectTranslation::getFeatureName));

        TableViewerColumn contextCol =
            createTableViewerColumn(Messages.DetailTranslationDialog_ContextColumnName, 80);
        // The context object is shown through its toString().
        contextCol.setLabelProvider(createColumnProvider(trans -> trans.getContext().toString()));

        TableViewerColumn langaugeCol =
            createTableViewerColumn(Messages.DetailTranslationDialog_LanguageColumnName, 50);
        langaugeCol.setLabelProvider(createColumnProvider(IProjectTranslation::getLanguage));
    }

    /**
     * Wraps a per-record accessor in a label provider that casts each table element to
     * IProjectTranslation before applying it.
     */
    private ColumnLabelProvider createColumnProvider(Function<IProjectTranslation, String> adapter)
    {
        return new ColumnLabelProvider()
        {
            @Override
            public String getText(Object element)
            {
                IProjectTranslation trans = (IProjectTranslation)element;
                return adapter.apply(trans);
            }
        };
    }

    /**
     * The width is in pixels; columns can be resized and dragged into a new order by the user.
     */
    private TableViewerColumn createTableViewerColumn(String title, int bound)
    {
        final TableViewerColumn viewerColumn = new TableViewerColumn(tableViewer, SWT.NONE);
        final TableColumn column = viewerColumn.getColumn();
        column.setText(title);
        column.setWidth(bound);
        column.setResizable(true);
        column.setMoveable(true);
        return viewerColumn;
    }
}
