/*
 * Maps a paged JSON response whose items are ProductDetailEntity objects, with total, page, pages
 * and pagesize as the paging counters.
 */
package com.fenrenix.demo8.entity;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.List;

public class UserProductEntity implements Serializable {

    /**
     * total : 5
     * page : 1
     * pages : 5
     * pagesize : 1
     */
    public int total;
    public int page;
    public int pages;
    public int pagesize;
    public List<ProductDetailEntity> items;

    /**
     * Uses a fresh Gson on each call, and its type token has no generic parameter, so it parses
     * like the class literal.
     */
    public static UserProductEntity getUserProductEntity(String json) {
        Gson gson = new Gson();
        Type listType = new TypeToken<UserProductEntity>() {
        }.getType();
        return gson.fromJson(json, listType);
    }

}
