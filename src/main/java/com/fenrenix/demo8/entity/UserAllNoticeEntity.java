/*
 * Maps one page of notices from JSON, with total, page, pages and pagesize as paging counters and
 * items holding the NoticeEntity entries.
 */
package com.fenrenix.demo8.entity;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

public class UserAllNoticeEntity {
    public int total;
    public int page;
    public int pages;
    public int pagesize;
    /**
     * id : 3
     * title : 哈哈哈哈哈哈
     * intro : 舒服舒服舒服
     * url : www.baidu.com
     * pic : http://www.baidu.com
     * pfrom : 3号线
     * rtime : 1478227500822
     * type : 3
     */

    public List<NoticeEntity> items;


    /**
     * The TypeToken has no generic parameter, so this parses the same as passing the class
     * literal.
     */
    public static UserAllNoticeEntity getNotice(String json) {
        Gson gson = new Gson();
        Type listType = new TypeToken<UserAllNoticeEntity>() {
        }.getType();
        return gson.fromJson(json, listType);
    }
}
