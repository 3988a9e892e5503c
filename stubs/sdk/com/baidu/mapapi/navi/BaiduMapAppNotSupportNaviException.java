/* Stand-in for the Baidu map SDK's navigation: no installed map app can navigate. */
package com.baidu.mapapi.navi;

public class BaiduMapAppNotSupportNaviException extends Exception {
}
