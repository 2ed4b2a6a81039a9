// Stand-in for the Baidu map SDK: 标注图标。没有渲染，不存位图。
package com.baidu.mapapi.map;

public class BitmapDescriptor {
}
