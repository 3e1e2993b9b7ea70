// Stand-in for the AMap location SDK's quality report (com.amap.api.location; the served SDK
// cannot deliver fixes here).
package com.amap.api.location;

/**
 * Quality report attached to a fix. The stand-in client attaches none, and the app only passes
 * the report through, so it carries no data.
 */
public class AMapLocationQualityReport {
}
