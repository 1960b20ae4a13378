/*
 * Response body holding a list of verses in its contents field.
 */
package com.galvinex.solat.quran.entity;

import com.galvinex.solat.common.entity.BaseResponseEntity;

import java.util.ArrayList;

public class QuranList extends BaseResponseEntity {
    public ArrayList<QuranItem> contents;
}
