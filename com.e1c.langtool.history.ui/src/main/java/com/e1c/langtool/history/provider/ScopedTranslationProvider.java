/*
 * Answers a query by splitting its text into lowercase words. For each scope in the stored order
 * that exists and is enabled, it collects the target-language translations from that scope's
 * translating projects whose source value contains every word. Within a scope, translations are
 * grouped by their translated text and the groups are appended most frequent first, so each
 * scope's results stay together ahead of the next scope's. Project translations come from the
 * shared TranslationHistory, which reads a project the first time it is asked for it. Each result
 * keeps its group's list and pages over it with views of that list.
 */
package com.e1c.langtool.history.provider;

import com.e1c.langtool.common.StringUtils;
import com.e1c.langtool.history.db.IProjectTranslation;
import com.e1c.langtool.history.db.TranslationHistory;
import com.e1c.langtool.history.db.pagination.IPage;
import com.e1c.langtool.history.prefs.HistoryTransPrefs;
import com.e1c.langtool.history.scope.DefaultQueryScopes;
import com.e1c.langtool.history.scope.IQueryScope;
import com.e1c.langtool.platform.ITranslatingProjectManager;
import com.e1c.langtool.query.IContextTranslationQuery;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;

/**
 * Finds the history's translations whose source value holds every word of the query's text, in the
 * query's target language, and groups them by translation, most frequent first, scope by scope.
 */
public class ScopedTranslationProvider
        implements IScopedTranslationProvider
{
    private final ITranslatingProjectManager projectManager;
    private final TranslationHistory history;

    public ScopedTranslationProvider(ITranslatingProjectManager projectManager, TranslationHistory history)
    {
        this.projectManager = projectManager;
        this.history = history;
    }

    @Override
    public List<IScopedTranslationResult> translate(IContextTranslationQuery query)
    {
        String text = query.isProcessingNeeded() ? StringUtils.nameToText(query.getText()) : query.getText();
        // Example: " Save  File " gives the words save and file. Blank text gives one empty word,
        // which the next check turns into an empty result.
        String[] words = text.toLowerCase().trim().split("\\s+"); //$NON-NLS-1$
        List<IScopedTranslationResult> results = new ArrayList<>();
        if (words[0].isEmpty())
        {
            return results;
        }
        Map<String, IQueryScope> scopes = DefaultQueryScopes.getDefaultScopeMap();
        for (String scopeId : HistoryTransPrefs.getScopeIds())
        {
            IQueryScope scope = scopes.get(scopeId);
            // A stored id with no matching scope is skipped, and a scope with no stored enabled
            // flag counts as enabled.
            if (scope == null || !HistoryTransPrefs.getScopeEnabledByScopeId(scopeId).orElse(true))
            {
                continue;
            }
            // The linked map keeps groups in first-seen order, and the sort below is stable, so
            // equally large groups keep that order.
            Map<String, List<IProjectTranslation>> matches = new LinkedHashMap<>();
            for (IProject project : ResourcesPlugin.getWorkspace().getRoot().getProjects())
            {
                if (scope.includes(project.getName(), query) && projectManager.getProject(project).isTranslating())
                {
                    // Matching is by substring, so the word file also matches a source value
                    // containing profile.
                    history.getTranslations(project).stream()
                            .filter(trans -> trans.getLanguage().equals(query.getTargetLanguage())
                                    && Arrays.stream(words).allMatch(trans.getValue().toLowerCase()::contains))
                            .forEach(trans -> matches.computeIfAbsent(trans.getTranslation(), key -> new ArrayList<>())
                                    .add(trans));
                }
            }
            // Example: three translations reading A and one reading B give result A with
            // totalCount 3, then B with 1.
            matches.entrySet().stream()
                    .sorted((a, b) -> b.getValue().size() - a.getValue().size())
                    .forEach(entry -> results.add(new ScopedResult(scopeId, entry.getKey(), entry.getValue())));
        }
        return results;
    }

    private static final class ScopedResult
            implements IScopedTranslationResult
    {
        private final String scopeId;
        private final String value;
        private final List<IProjectTranslation> translations;

        ScopedResult(String scopeId, String value, List<IProjectTranslation> translations)
        {
            this.scopeId = scopeId;
            this.value = value;
            this.translations = translations;
        }

        @Override
        public String getScopeId()
        {
            return scopeId;
        }

        @Override
        public String value()
        {
            return value;
        }

        @Override
        public int totalCount()
        {
            return translations.size();
        }

        @Override
        public Iterator<IPage<IProjectTranslation>> iterator(int pageSize)
        {
            return new Iterator<>()
            {
                private int start;

                @Override
                public boolean hasNext()
                {
                    return start < translations.size();
                }

                @Override
                public IPage<IProjectTranslation> next()
                {
                    // Pages are views of the group's list: with pageSize 2 and five translations,
                    // the pages hold items 0–1, 2–3 and 4.
                    List<IProjectTranslation> page =
                            translations.subList(start, Math.min(start + pageSize, translations.size()));
                    start += pageSize;
                    // IPage declares no method beyond iterator, so this method reference serves as
                    // the page.
                    return page::iterator;
                }
            };
        }
    }
}
