/*
 * Holds one search result row as a serializable bean with public fields, plus two static factories
 * that build sample lists. getSearchResultEntityList fills five identical entries, including
 * drawable resource ids for the praise and founder icons. getEntityList instead derives each
 * numeric field from the loop index and leaves the icon fields, url, the_date and isShowData at
 * their defaults.
 */
package com.fenrenix.demo8.entity;

import com.fenrenix.demo8.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class SearchResultEntity implements Serializable {

    public String id;
    public String title;     //标题
    public long ct;    //更新时间
    public int information;  //转载
    public int praiseNumber; //点赞数量
    public int isPraise;     //是否已经点赞，默认为0，即没点赞
    public int isFounder;    //是否创始人
    public String the_date;  //发表时间
    public int isShowData; //是否显示data字段
    public String con;           //简介
    public int praise;      //点赞按钮背景图片
    public int founder;     //创始人图标
    public String url;

    public SearchResultEntity() {
    }

    /**
     * Sets eight fields only; url, the_date, isShowData, praise and founder keep null or 0.
     */
    public SearchResultEntity(int praiseNumber, String title, String con,
                              int information, int isPraise, int isFounder, long ct, String id) {
        super();
        this.praiseNumber = praiseNumber;
        this.title = title;
        this.con = con;
        this.information = information;
        this.isPraise = isPraise;
        this.isFounder = isFounder;
        this.ct = ct;
        this.id = id;
    }

    public static List<SearchResultEntity> getSearchResultEntityList() {
        List<SearchResultEntity> searchResultEntities = new ArrayList<SearchResultEntity>();

        SearchResultEntity searchResultEntity = null;

        // A new object is created on each pass, so the five entries are distinct instances that
        // share equal values.
        for (int i = 0; i < 5; i++) {
            searchResultEntity = new SearchResultEntity();
            searchResultEntity.praise = R.drawable.adapter_day_praise;
            searchResultEntity.praiseNumber = 111;
            searchResultEntity.title = "企业通信";
            searchResultEntity.con = "企业通信企业通信企业通信企业通信企业通信企业通信";
            searchResultEntity.information = 222;
            searchResultEntity.founder = R.drawable.adapter_day_founder;
            searchResultEntities.add(searchResultEntity);
        }

        return searchResultEntities;
    }

    /**
     * A size of 0 or less skips the loop and returns an empty list.
     */
    public static List<SearchResultEntity> getEntityList(int size) {
        List<SearchResultEntity> list_result = new ArrayList<SearchResultEntity>();
        for (int i = 0; i < size; i++) {
            // 每条记录的时间依次往前推 12 小时
            SearchResultEntity entity = new SearchResultEntity((i + 1) * 3, "title", "content\ncontent", (i + 1) * 2, i % 2, (i + 1) % 2, System.currentTimeMillis() - 1000L * 60 * 60 * 12 * i, i + "");
            list_result.add(entity);
        }
        return list_result;
    }

}
