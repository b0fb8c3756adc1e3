/*
 * A test view that is its own site's selection provider, so publishing a Query makes it the
 * workbench selection that the translation view observes. Each new selection goes to the listeners
 * synchronously on the calling thread, in the order they were added. Query has a fixed source
 * language of "en" and records each translation applied to it in order, so tests can assert on
 * what was applied.
 */
package com.e1c.langtool.history.ui;

import com.e1c.langtool.collector.FeatureValue;
import com.e1c.langtool.query.IApplicable;
import com.e1c.langtool.query.IContextTranslationQuery;
import com.e1c.langtool.storage.StorageID;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.part.ViewPart;

/**
 * A part that publishes a translation query as its selection, as another plug-in would.
 */
public class QuerySourceView
        extends ViewPart
        implements ISelectionProvider
{
    static final String ID = "com.e1c.langtool.history.ui.tests.querySource";

    /**
     * Listeners are called in the order added; a listener added twice is told twice.
     */
    private final List<ISelectionChangedListener> listeners = new ArrayList<>();
    /**
     * Stays EMPTY until the first publish.
     */
    private ISelection selection = StructuredSelection.EMPTY;

    @Override
    public void createPartControl(Composite parent)
    {
        // Registering with the site is what lets the workbench selection service see published
        // queries.
        getSite().setSelectionProvider(this);
    }

    @Override
    public void setFocus()
    {
    }

    void publish(Query query)
    {
        setSelection(new StructuredSelection(query));
    }

    @Override
    public void setSelection(ISelection selection)
    {
        this.selection = selection;
        // Builds a new event for each listener and sends the selection that was just stored.
        listeners.forEach(listener -> listener.selectionChanged(new SelectionChangedEvent(this, selection)));
    }

    @Override
    public ISelection getSelection()
    {
        return selection;
    }

    @Override
    public void addSelectionChangedListener(ISelectionChangedListener listener)
    {
        listeners.add(listener);
    }

    @Override
    public void removeSelectionChangedListener(ISelectionChangedListener listener)
    {
        listeners.remove(listener);
    }

    /**
     * A query that keeps what is applied to it.
     */
    static final class Query
            implements IContextTranslationQuery, IApplicable
    {
        /**
         * Left package-visible so tests can read it; it grows by one entry on each apply.
         */
        final List<String> applied = new ArrayList<>();
        private final String text;
        private final String projectName;
        private final String language;

        Query(String text, String projectName, String language)
        {
            this.text = text;
            this.projectName = projectName;
            this.language = language;
        }

        @Override
        public void apply(String translation)
        {
            applied.add(translation);
        }

        @Override
        public String getText()
        {
            return text;
        }

        @Override
        public String getSourceLanguage()
        {
            return "en";
        }

        @Override
        public String getTargetLanguage()
        {
            return language;
        }

        @Override
        public boolean isProcessingNeeded()
        {
            // Always true, the setting under which TranslationHistoryTest finds matches for the
            // CamelCase text "SaveAllFiles".
            return true;
        }

        @Override
        public FeatureValue getFeatureValue()
        {
            // The query carries no feature value and, below, no storage ID.
            return null;
        }

        @Override
        public StorageID getStorageId()
        {
            return null;
        }

        @Override
        public String getProjectName()
        {
            return projectName;
        }
    }
}
