package com.e1c.langtool.external;

/**
 * Thrown when a translation service fails to answer a query.
 */
public class TranslationServiceException
        extends RuntimeException
{
    private static final long serialVersionUID = 1L;
}
