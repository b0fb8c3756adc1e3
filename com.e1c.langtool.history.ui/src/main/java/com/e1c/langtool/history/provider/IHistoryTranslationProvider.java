package com.e1c.langtool.history.provider;

import com.e1c.langtool.history.db.IProjectTranslation;
import com.e1c.langtool.history.db.pagination.IPage;

import java.util.Iterator;

/**
 * Answers queries from the translation history.
 */
public interface IHistoryTranslationProvider
{
    /**
     * One translation found in the history, with the project translations behind it.
     */
    interface ITranslationResult
    {
        String value();

        int totalCount();

        /**
         * Iterates over the project translations behind this result, pageSize at a time.
         */
        Iterator<IPage<IProjectTranslation>> iterator(int pageSize);
    }
}
