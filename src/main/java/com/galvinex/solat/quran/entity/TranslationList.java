/*
 * Response body holding a list of verse translations in its contents field.
 */
package com.galvinex.solat.quran.entity;

import com.galvinex.solat.common.entity.BaseResponseEntity;

import java.util.ArrayList;

public class TranslationList extends BaseResponseEntity {
    public ArrayList<QuranTranslation> contents;
}
