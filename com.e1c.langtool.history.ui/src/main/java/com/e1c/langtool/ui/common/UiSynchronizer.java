package com.e1c.langtool.ui.common;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Widget;

/**
 * Posts work to the UI thread.
 */
public final class UiSynchronizer
{
    private UiSynchronizer()
    {
    }

    public static void defaultAsyncExec(Runnable runnable)
    {
        Display.getDefault().asyncExec(runnable);
    }

    /**
     * Runs on the widget's display, unless the widget is disposed by then.
     */
    public static void asyncExec(Widget widget, Runnable runnable)
    {
        if (!widget.isDisposed())
        {
            widget.getDisplay().asyncExec(() -> {
                if (!widget.isDisposed())
                {
                    runnable.run();
                }
            });
        }
    }
}
