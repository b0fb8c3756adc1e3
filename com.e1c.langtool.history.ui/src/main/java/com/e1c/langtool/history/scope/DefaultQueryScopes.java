/*
 * Two built-in scopes split the workspace's projects by whether a project is the query's own:
 * PROJECT takes only that project and WORKSPACE takes every other one. Each constant is its own
 * details object and supplies its id, name and description. getDefaultScopeMap is the lookup that
 * the provider and the preferences use to resolve stored scope ids.
 */
package com.e1c.langtool.history.scope;

import com.e1c.langtool.query.IContextTranslationQuery;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The scopes of the history, in their default order.
 */
public enum DefaultQueryScopes
        implements IQueryScope, IQueryScope.IScopeDetails
{
    PROJECT("project", "Project", "Translations of the query's project.") //$NON-NLS-1$
    {
        @Override
        public boolean includes(String projectName, IContextTranslationQuery query)
        {
            // When the query has no project name, equals with null is false, so this scope takes
            // no project and WORKSPACE takes them all.
            return projectName.equals(query.getProjectName());
        }
    },
    WORKSPACE("workspace", "Workspace", "Translations of the workspace's other translating projects.") //$NON-NLS-1$
    {
        @Override
        public boolean includes(String projectName, IContextTranslationQuery query)
        {
            return !projectName.equals(query.getProjectName());
        }
    };

    private final String scopeId;
    private final String name;
    private final String description;

    DefaultQueryScopes(String scopeId, String name, String description)
    {
        this.scopeId = scopeId;
        this.name = name;
        this.description = description;
    }

    /**
     * Returns the scopes by id, in their default order.
     */
    public static Map<String, IQueryScope> getDefaultScopeMap()
    {
        // A new map is built on each call, in declaration order (project, then workspace), so
        // callers may change the returned map.
        Map<String, IQueryScope> scopes = new LinkedHashMap<>();
        for (DefaultQueryScopes scope : values())
        {
            scopes.put(scope.scopeId, scope);
        }
        return scopes;
    }

    @Override
    public String getScopeId()
    {
        return scopeId;
    }

    @Override
    public IScopeDetails getDetails()
    {
        return this;
    }

    @Override
    public String getName()
    {
        return name;
    }

    @Override
    public String getDescription()
    {
        return description;
    }
}
