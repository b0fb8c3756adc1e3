package com.e1c.langtool.ui.common.memento;

import org.eclipse.jface.dialogs.IDialogSettings;

/**
 * A component whose state is kept in dialog settings from one showing to the next.
 */
public interface IPersistableComponent
{
    void saveState(IDialogSettings settings);

    void initState(IDialogSettings settings);
}
