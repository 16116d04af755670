// Stand-in for the AMap search SDK's DriveRouteResult (the app plans walking routes only).
package com.amap.api.services.route;

public class DriveRouteResult {
}
