/*
 * Server response for the prayer sync: the inherited response fields plus the list of prayer rows.
 */
package com.galvinex.solat.prayer;

import com.galvinex.solat.common.entity.BaseResponseEntity;

import java.util.List;

public class PrayerList extends BaseResponseEntity {


    public List<PrayerItem> contents;
}
