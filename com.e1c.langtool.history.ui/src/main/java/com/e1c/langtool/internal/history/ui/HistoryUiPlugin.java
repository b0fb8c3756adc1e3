/*
 * On start, the activator records itself as the shared instance and builds one TranslationHistory.
 * That history goes to both the translation provider and the built-resource queue, so both work on
 * the same in-memory translations. The activator then registers the project manager, the provider
 * and the queue as OSGi services. Stop clears the shared instance, and the Guice injector is built
 * only on its first request.
 */
package com.e1c.langtool.internal.history.ui;

import com.e1c.langtool.builder.BuiltResourceQueue;
import com.e1c.langtool.builder.IBuiltResourceQueue;
import com.e1c.langtool.history.db.TranslationHistory;
import com.e1c.langtool.history.provider.IScopedTranslationProvider;
import com.e1c.langtool.history.provider.ScopedTranslationProvider;
import com.e1c.langtool.platform.ITranslatingProjectManager;
import com.e1c.langtool.platform.TranslatingProjectManager;
import com.google.inject.Guice;
import com.google.inject.Injector;

import org.eclipse.core.runtime.Status;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

/**
 * The bundle's activator. It registers the translation services that the Guice injector hands to
 * the views.
 */
public class HistoryUiPlugin
        extends AbstractUIPlugin
{
    private static HistoryUiPlugin plugin;

    private Injector injector;

    public static HistoryUiPlugin getDefault()
    {
        return plugin;
    }

    public static void logError(Throwable throwable)
    {
        plugin.getLog().log(Status.error(throwable.getMessage(), throwable));
    }

    @Override
    public void start(BundleContext context) throws Exception
    {
        super.start(context);
        plugin = this;
        TranslationHistory history = new TranslationHistory();
        ITranslatingProjectManager projectManager = new TranslatingProjectManager();
        // The manager registered here is the same instance that is handed to the provider.
        context.registerService(ITranslatingProjectManager.class, projectManager, null);
        context.registerService(IScopedTranslationProvider.class,
                new ScopedTranslationProvider(projectManager, history), null);
        context.registerService(IBuiltResourceQueue.class, new BuiltResourceQueue(history), null);
    }

    @Override
    public void stop(BundleContext context) throws Exception
    {
        // From here on, getDefault returns null.
        plugin = null;
        super.stop(context);
    }

    /**
     * Synchronized so that concurrent first calls build only one injector, which then serves every
     * later call.
     */
    public synchronized Injector getInjector()
    {
        if (injector == null)
        {
            injector = Guice.createInjector(new ExternalDependenciesModule(this));
        }
        return injector;
    }
}
