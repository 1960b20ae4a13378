/*
 * Response entity whose contents field carries the nested Countries list.
 */
package com.galvinex.solat.setting.zone;

import com.galvinex.solat.common.entity.BaseResponseEntity;

public class StateZoneList extends BaseResponseEntity {
    public Countries contents;
}
