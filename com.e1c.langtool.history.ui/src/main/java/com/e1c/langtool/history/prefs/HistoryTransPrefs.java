/*
 * Stores the history's scope settings in the instance preference node com.e1c.langtool.history and
 * reads them back. The scope order is kept under one comma-joined key, and each scope's color and
 * enabled flag sit under the scope id plus a suffix. Unset values come back as empty Optionals so
 * that callers supply their own defaults. Every setter and clearAll flush the node before
 * returning.
 */
package com.e1c.langtool.history.prefs;

import com.e1c.langtool.history.scope.DefaultQueryScopes;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Optional;

import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.jface.resource.StringConverter;
import org.eclipse.swt.graphics.RGB;
import org.osgi.service.prefs.BackingStoreException;

/**
 * The order, colors and enabled flags of the history's query scopes, kept in the instance
 * preferences.
 */
public final class HistoryTransPrefs
{
    private static final String NODE = "com.e1c.langtool.history"; //$NON-NLS-1$
    /**
     * Key of the comma-joined scope order, for example project,workspace.
     */
    private static final String SCOPE_IDS = "scopeIds"; //$NON-NLS-1$
    /**
     * This suffix and the next are appended to a scope id, giving keys such as project.color and
     * workspace.enabled.
     */
    private static final String COLOR_SUFFIX = ".color"; //$NON-NLS-1$
    private static final String ENABLED_SUFFIX = ".enabled"; //$NON-NLS-1$

    private HistoryTransPrefs()
    {
    }

    /**
     * Returns the scope ids in the stored order, or in the default order when none is stored.
     */
    public static List<String> getScopeIds()
    {
        String ids = node().get(SCOPE_IDS, null);
        // A stored order comes back as a fixed-size list of the stored ids, which may include ids
        // that no scope has. When no order is stored, the ids of getDefaultScopeMap come back in
        // declaration order.
        return ids == null ? new ArrayList<>(DefaultQueryScopes.getDefaultScopeMap().keySet())
                : Arrays.asList(ids.split(",")); //$NON-NLS-1$
    }

    public static void setScopeIds(List<String> ids)
    {
        put(SCOPE_IDS, String.join(",", ids)); //$NON-NLS-1$
    }

    public static Optional<RGB> getScopeColorByScopeId(String scopeId)
    {
        // An absent key gives an empty Optional. A present value is parsed by
        // StringConverter.asRGB, the reverse of the asString call in the setter.
        return Optional.ofNullable(node().get(scopeId + COLOR_SUFFIX, null)).map(StringConverter::asRGB);
    }

    public static void setScopeColorByScopeId(String scopeId, RGB color)
    {
        put(scopeId + COLOR_SUFFIX, StringConverter.asString(color));
    }

    public static Optional<Boolean> getScopeEnabledByScopeId(String scopeId)
    {
        // Boolean.valueOf is true only for the text true, in any case, so any other stored text
        // reads as disabled.
        return Optional.ofNullable(node().get(scopeId + ENABLED_SUFFIX, null)).map(Boolean::valueOf);
    }

    public static void setScopeEnabledByScopeId(String scopeId, boolean enabled)
    {
        put(scopeId + ENABLED_SUFFIX, Boolean.toString(enabled));
    }

    /**
     * Removes every stored value, so the defaults apply again.
     */
    public static void clearAll()
    {
        try
        {
            node().clear();
        }
        catch (BackingStoreException e)
        {
            throw new IllegalStateException(e);
        }
        flush();
    }

    private static void put(String key, String value)
    {
        node().put(key, value);
        flush();
    }

    private static void flush()
    {
        try
        {
            node().flush();
        }
        catch (BackingStoreException e)
        {
            throw new IllegalStateException(e);
        }
    }

    private static IEclipsePreferences node()
    {
        return InstanceScope.INSTANCE.getNode(NODE);
    }
}
