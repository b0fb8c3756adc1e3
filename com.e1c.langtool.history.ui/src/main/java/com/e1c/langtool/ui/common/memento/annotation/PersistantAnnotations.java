/*
 * init scans the component's declared fields once and collects the annotated actions and table
 * viewers by id. It returns a keeper that saves their state to dialog settings and restores it.
 * Field values are captured at init, so a field reassigned later is not seen. saveState writes
 * each action's checked flag and each table's column widths as a string array. initState writes
 * them back only where the settings hold them.
 */
package com.e1c.langtool.ui.common.memento.annotation;

import com.e1c.langtool.ui.common.memento.IPersistableComponent;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.widgets.TableColumn;

/**
 * Keeps the checked state of an object's {@link PersistantAction} fields and the column widths of
 * its {@link PersistantTable} fields, each under its id.
 */
public final class PersistantAnnotations
{
    private PersistantAnnotations()
    {
    }

    /**
     * Reads the annotated fields, which must already be set, and returns their state keeper.
     */
    public static IPersistableComponent init(Object component)
    {
        Map<String, IAction> actions = new LinkedHashMap<>();
        Map<String, TableViewer> tables = new LinkedHashMap<>();
        // getDeclaredFields covers only the runtime class itself, not its superclasses. A field
        // with both annotations counts as an action.
        for (Field field : component.getClass().getDeclaredFields())
        {
            PersistantAction action = field.getAnnotation(PersistantAction.class);
            PersistantTable table = field.getAnnotation(PersistantTable.class);
            if (action != null)
            {
                // A field of any other type makes this cast throw ClassCastException.
                actions.put(action.id(), (IAction)get(field, component));
            }
            else if (table != null)
            {
                tables.put(table.id(), (TableViewer)get(field, component));
            }
        }
        return new IPersistableComponent()
        {
            @Override
            public void saveState(IDialogSettings settings)
            {
                actions.forEach((id, action) -> settings.put(id, action.isChecked()));
                tables.forEach((id, viewer) -> settings.put(id, Arrays.stream(viewer.getTable().getColumns())
                        .map(column -> Integer.toString(column.getWidth()))
                        .toArray(String[]::new)));
            }

            @Override
            public void initState(IDialogSettings settings)
            {
                actions.forEach((id, action) -> {
                    // A missing key leaves the action's current checked state as it is.
                    if (settings.get(id) != null)
                    {
                        action.setChecked(settings.getBoolean(id));
                    }
                });
                tables.forEach((id, viewer) -> {
                    String[] widths = settings.getArray(id);
                    TableColumn[] columns = viewer.getTable().getColumns();
                    // Only as many widths as the shorter array holds are applied: three saved
                    // widths over four columns set the first three and leave the fourth.
                    for (int i = 0; widths != null && i < Math.min(widths.length, columns.length); i++)
                    {
                        columns[i].setWidth(Integer.parseInt(widths[i]));
                    }
                });
            }
        };
    }

    private static Object get(Field field, Object component)
    {
        try
        {
            // Lets reflection read private fields.
            field.setAccessible(true);
            return field.get(component);
        }
        catch (IllegalAccessException e)
        {
            throw new IllegalStateException(e);
        }
    }
}
