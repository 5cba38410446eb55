/*
 * Gson model for one dated page of products: page number, page count, page size, total and the
 * product items themselves. The two static parsers turn a JSON object into one entity, or a JSON
 * array into a list of them.
 */
package com.fenrenix.demo8.entity;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;

/**
 * 
 * 每日产品
 */
public class EveryDayEntity {

    public int page;

    public int pages;

    public int pagesize;

    public int total;

    public String date;

    public List<ProductDetailEntity> items;

    public static EveryDayEntity getEveryDayEntity(String json) {
        Gson gson = new Gson();
        return gson.fromJson(json, new TypeToken<EveryDayEntity>() {
        }.getType());
    }

    public static List<EveryDayEntity> getEdList(String json) {
        Gson gson = new Gson();
        return gson.fromJson(json, new TypeToken<List<EveryDayEntity>>() {
        }.getType());
    }
}
