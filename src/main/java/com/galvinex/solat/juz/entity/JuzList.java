package com.galvinex.solat.juz.entity;

import com.galvinex.solat.common.entity.BaseResponseEntity;

import java.util.List;

/**
 * Response body whose contents may be null or empty.
 */
public class JuzList extends BaseResponseEntity {
    public List<JuzTitleItem> contents;
}
