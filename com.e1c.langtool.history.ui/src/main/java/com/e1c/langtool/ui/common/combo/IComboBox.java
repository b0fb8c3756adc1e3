package com.e1c.langtool.ui.common.combo;

import java.util.Optional;

/**
 * A list of items of which at most one is selected.
 */
public interface IComboBox<T>
{
    void addItem(T item);

    /**
     * Removes every item and the selection.
     */
    void clear();

    int count();

    /**
     * Returns the item's index, or -1 when it is not in the list.
     */
    int indexOf(T item);

    void select(int index);

    void deselect();

    Optional<T> getSelectionItem();
}
