// Stand-in for the AMap search SDK's RideRouteResult (the app plans walking routes only).
package com.amap.api.services.route;

public class RideRouteResult {
}
