/*
 * Gson model of one notice from the server, with its author, note text, creation time, type and
 * related product id; the static helpers parse either one object or a JSON array.
 */
package com.fenrenix.demo8.entity;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;

/**
 * 
 * 通知实体
 */
public class NoticeEntity {

    public long id;

    public long author_id;

    public String note;

    public long inputtime;// 日期

    public String type;

    /**
     * Uses numbers for the read state: 1 marks a new notice and 0 one already read.
     */
    public int isnew;// 1 新的通知，0已经已读

    public String author_avatar;

    public long product_id;

    public static NoticeEntity getNoticeEntity(String json) {
        Gson gson = new Gson();
        return gson.fromJson(json, new TypeToken<NoticeEntity>() {
        }.getType());
    }

    public static List<NoticeEntity> getNoticeListEntity(String json) {
        Gson gson = new Gson();
        return gson.fromJson(json, new TypeToken<List<NoticeEntity>>() {
        }.getType());
    }
}
