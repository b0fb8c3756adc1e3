package com.e1c.langtool.history.db;

/**
 * Thrown when the translation history cannot read a project's translations.
 */
public class HistoryDataBaseException
        extends RuntimeException
{
    private static final long serialVersionUID = 1L;

    public HistoryDataBaseException(String message, Throwable cause)
    {
        super(message, cause);
    }
}
