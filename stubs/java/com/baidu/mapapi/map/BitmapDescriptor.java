/* Stand-in for the Baidu map SDK: a marker icon (the stand-in draws none, so nothing is kept). */
package com.baidu.mapapi.map;

public class BitmapDescriptor {
}
