package com.e1c.langtool.ui.common.tools;

import com.e1c.langtool.ui.common.ActionAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.action.Separator;

/**
 * Collects a translation view's toolbar items and adds them to the toolbar on build.
 */
public class ToolBarBuilder
{
    private final IToolBarManager toolBarManager;
    private final List<IContributionItem> items = new ArrayList<>();

    public ToolBarBuilder(IToolBarManager toolBarManager)
    {
        this.toolBarManager = toolBarManager;
    }

    public ToolBarBuilder item(IContributionItem item)
    {
        items.add(item);
        return this;
    }

    public ToolBarBuilder separator()
    {
        return item(new Separator());
    }

    /**
     * Adds the push action that translates the active text.
     */
    public ToolBarBuilder runTranslationAction(Runnable translation)
    {
        return item(new ActionContributionItem(ActionAdapter.fromRunnable(Messages.ToolBarBuilder_TranslateAction,
                IAction.AS_PUSH_BUTTON, translation)));
    }

    /**
     * Adds the check action that turns automatic translation on and hands it to the consumer.
     */
    public ToolBarBuilder autoTranslatableAction(Consumer<IAction> consumer)
    {
        IAction action =
                new ActionAdapter.DefaultAction(Messages.ToolBarBuilder_AutoTranslateAction, IAction.AS_CHECK_BOX);
        consumer.accept(action);
        return item(new ActionContributionItem(action));
    }

    public void build()
    {
        items.forEach(toolBarManager::add);
        toolBarManager.update(true);
    }
}
