/*
 * Keeps its items and the selected item in memory and shows them as radio actions in a drop-down
 * menu that is rebuilt each time it opens. Choosing a menu entry calls select with that entry's
 * index, which stores the item and notifies every selection listener. The selection is held apart
 * from the item list, so getSelectionItem reports it only while the list contains it.
 */
package com.e1c.langtool.ui.common.combo;

import com.e1c.langtool.ui.common.ActionAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IMenuCreator;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Menu;

/**
 * A drop-down action whose menu lists the items as radio items; choosing one selects it.
 */
public class MenuActionComboBox<T>
        extends Action
        implements IComboBox<T>, IMenuCreator
{
    private final ILabelProvider labelProvider;
    private final List<T> items = new ArrayList<>();
    private final List<SelectionListener> listeners = new ArrayList<>();
    private T selection;
    private Menu menu;

    public MenuActionComboBox(ILabelProvider labelProvider)
    {
        super("", IAction.AS_DROP_DOWN_MENU); //$NON-NLS-1$
        this.labelProvider = labelProvider;
        setMenuCreator(this);
    }

    /**
     * The listeners are told of every select and deselect. No widget stands behind the selection,
     * so they get no event.
     */
    public void addSelectionListener(SelectionListener listener)
    {
        listeners.add(listener);
    }

    @Override
    public void addItem(T item)
    {
        items.add(item);
    }

    /**
     * Removes the items. The selected item stays selected once it is added again.
     */
    @Override
    public void clear()
    {
        items.clear();
    }

    @Override
    public int count()
    {
        return items.size();
    }

    @Override
    public int indexOf(T item)
    {
        return items.indexOf(item);
    }

    @Override
    public void select(int index)
    {
        // An index outside the items makes List.get throw, leaving the selection and the listeners
        // untouched.
        setSelection(items.get(index));
    }

    @Override
    public void deselect()
    {
        setSelection(null);
    }

    @Override
    public Optional<T> getSelectionItem()
    {
        // A selected item that is missing from the list, for example after clear, gives an empty
        // result.
        return items.contains(selection) ? Optional.of(selection) : Optional.empty();
    }

    private void setSelection(T item)
    {
        selection = item;
        listeners.forEach(listener -> listener.widgetSelected(null));
    }

    @Override
    public Menu getMenu(Control parent)
    {
        // The previous menu is disposed before a new one is built, so each opening shows the
        // current items and check marks.
        dispose();
        menu = new Menu(parent);
        for (int i = 0; i < items.size(); i++)
        {
            int index = i;
            // The index is copied into an effectively final local for the lambda, so choosing the
            // entry selects the position it had when the menu was built.
            Action action = ActionAdapter.fromRunnable(labelProvider.getText(items.get(i)), IAction.AS_RADIO_BUTTON,
                    () -> select(index));
            action.setChecked(items.get(i).equals(selection));
            Image image = labelProvider.getImage(items.get(i));
            if (image != null)
            {
                action.setImageDescriptor(ImageDescriptor.createFromImage(image));
            }
            new ActionContributionItem(action).fill(menu, -1);
        }
        return menu;
    }

    @Override
    public Menu getMenu(Menu parent)
    {
        // No menu is offered when the action sits inside another menu.
        return null;
    }

    @Override
    public void dispose()
    {
        if (menu != null)
        {
            menu.dispose();
        }
    }
}
