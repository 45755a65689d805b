// Stand-in for the Baidu map SDK's forward-geocoding result (never produced: no caller asks for it).
package com.baidu.mapapi.search.geocode;

public class GeoCodeResult {
}
