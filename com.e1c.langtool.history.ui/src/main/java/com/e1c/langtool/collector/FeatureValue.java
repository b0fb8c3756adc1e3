package com.e1c.langtool.collector;

/**
 * The model feature value that a query's text comes from. Queries only carry it.
 */
public final class FeatureValue
{
}
