// Stand-in for the AMap search SDK's exception (com.amap.api.services.core.AMapException; the
// served SDK cannot reach its servers here).
package com.amap.api.services.core;

/**
 * A failed search. Checked, as callers catch it around synchronous searches.
 */
public class AMapException extends Exception {

    public AMapException(String errorMessage) {
        super(errorMessage);
    }
}
