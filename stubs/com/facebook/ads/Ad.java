package com.facebook.ads;

/** Stand-in for Facebook Audience Network's ad (ads service, not served): what its listeners are told of. */
public interface Ad {
}
