package com.e1c.langtool.history.scope;

import com.e1c.langtool.query.IContextTranslationQuery;

/**
 * A part of the history that a query is answered from.
 */
public interface IQueryScope
{
    String getScopeId();

    IScopeDetails getDetails();

    /**
     * Tells whether the translations of the named project belong to this scope for the query.
     */
    boolean includes(String projectName, IContextTranslationQuery query);

    /**
     * What the preference page shows of a scope.
     */
    interface IScopeDetails
    {
        String getName();

        String getDescription();
    }
}
