/*
 * Holds the map points, centre and span using BizListManager's behaviour unchanged.
 */
package com.sydarix.appitise.models.about.map;

import com.sydarix.appitise.models.biz.BizListManager;

public class MapPointsMgr extends BizListManager
{
}
