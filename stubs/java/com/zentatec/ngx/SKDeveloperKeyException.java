// Stand-in for the map SDK com.zentatec.ngx (not served by any registry): only the members the app calls.
package com.zentatec.ngx;

/**
 * Thrown by the SDK for a missing or refused developer key; the stand-in needs no key.
 */
public class SKDeveloperKeyException extends RuntimeException {
}
