/*
 * Gson-mapped banner item with a thumbnail, text and link; getBannerEntities, an instance method,
 * parses a JSON array into a list of them.
 */
package com.fenrenix.demo8.entity;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;

/**
 * 
 * 图片实体
 */
public class BannerEntity {

    public String thumb;

    public String text;

    public String url;

    public List<BannerEntity> getBannerEntities(String json) {
        Gson gson = new Gson();
        return gson.fromJson(json, new TypeToken<List<BannerEntity>>() {
        }.getType());
    }
}
