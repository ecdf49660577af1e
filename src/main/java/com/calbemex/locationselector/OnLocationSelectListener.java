/*
 * Callback contract for reporting a chosen place or a cancelled selection.
 */
package com.calbemex.locationselector;

import com.baidu.mapapi.search.core.PoiInfo;

/**
 * 位置选择结果回调接口
 */
public interface OnLocationSelectListener {
    /**
     * 选择了一个地址信息
     */
    void onLocationSelect(PoiInfo poiInfo);

    void onCancel();
}
