package com.am.ammob.ads;

/**
 * Listener of a banner's ad events; AMMob creates its banners without one.
 */
public interface AdListener {
}
