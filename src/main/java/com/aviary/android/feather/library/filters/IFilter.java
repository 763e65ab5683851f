package com.aviary.android.feather.library.filters;

/**
 * Marker interface of every filter that FilterLoaderFactory hands out.
 */
public interface IFilter {
}
