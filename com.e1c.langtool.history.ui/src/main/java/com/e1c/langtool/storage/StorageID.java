/*
 * Immutable pair of a storage provider id and a segment name, both returned as given. It has no
 * equals or hashCode, so instances compare by identity.
 */
package com.e1c.langtool.storage;

/**
 * Names a segment of a translation storage provider.
 */
public final class StorageID
{
    private final String providerId;
    private final String segment;

    public StorageID(String providerId, String segment)
    {
        this.providerId = providerId;
        this.segment = segment;
    }

    public String getProviderId()
    {
        return providerId;
    }

    public String getSegment()
    {
        return segment;
    }
}
