package com.e1c.langtool.history.db.pagination;

/**
 * One page of a paged result.
 */
public interface IPage<T>
        extends Iterable<T>
{
}
