// Stand-in for the AMap track-replay helper TraceRePlay (the app only declares a field of it).
package com.amap.tracereplay;

public class TraceRePlay {
}
