package com.e1c.langtool.history.provider;

import com.e1c.langtool.query.IContextTranslationQuery;

import java.util.List;

/**
 * Answers queries from the translation history, scope by scope.
 */
public interface IScopedTranslationProvider
{
    /**
     * Returns the results of the enabled scopes, in the stored scope order.
     */
    List<IScopedTranslationResult> translate(IContextTranslationQuery query);

    interface IScopedTranslationResult
            extends IHistoryTranslationProvider.ITranslationResult
    {
        String getScopeId();
    }
}
