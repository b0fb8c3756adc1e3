package com.e1c.langtool.ui.common;

import org.eclipse.jface.action.Action;

/**
 * Plain actions built from a text, a style and what they run.
 */
public final class ActionAdapter
{
    private ActionAdapter()
    {
    }

    /**
     * Returns an action that runs the runnable.
     */
    public static Action fromRunnable(String text, int style, Runnable runnable)
    {
        return new DefaultAction(text, style)
        {
            @Override
            public void run()
            {
                runnable.run();
            }
        };
    }

    /**
     * An action that does nothing but keep its state, such as a check box.
     */
    public static class DefaultAction
            extends Action
    {
        public DefaultAction(String text, int style)
        {
            super(text, style);
        }
    }
}
