/*
 * Guice module that binds three external interfaces to OSGi services, so objects built by the
 * plugin's injector receive the services registered by other bundles.
 */
package com.e1c.langtool.internal.history.ui;

import com._1c.g5.wiring.AbstractServiceAwareModule;
import com.e1c.langtool.builder.IBuiltResourceQueue;
import com.e1c.langtool.history.provider.IScopedTranslationProvider;
import com.e1c.langtool.platform.ITranslatingProjectManager;

import org.eclipse.core.runtime.Plugin;

class ExternalDependenciesModule extends AbstractServiceAwareModule
{
    public ExternalDependenciesModule(Plugin plugin)
    {
        // The plugin passed to the parent constructor is what the parent module uses to look up
        // the bound services.
        super(plugin);
    }

    @Override
    protected void doConfigure()
    {
        // toService() binds each interface to a registered OSGi service instead of a local
        // implementation class.
        bind(IScopedTranslationProvider.class).toService();
        bind(ITranslatingProjectManager.class).toService();
        bind(IBuiltResourceQueue.class).toService();
    }
}
