/*
 * Response body carrying a list of chapter title rows in contents.
 */
package com.galvinex.solat.quran.entity;

import com.galvinex.solat.common.entity.BaseResponseEntity;

import java.util.List;

public class QuranTitleList extends BaseResponseEntity {
	public List<QuranTitleItem> contents;
}
