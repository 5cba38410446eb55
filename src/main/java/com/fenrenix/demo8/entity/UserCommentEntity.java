package com.fenrenix.demo8.entity;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.List;

/**
 * Paging envelope for a user's comments. Each item is a ProductDetailCommentEntity, so its JSON
 * keys must match that class's field names.
 */
public class UserCommentEntity implements Serializable {

    /**
     * total : 5
     * page : 1
     * pages : 5
     * pagesize : 1
     */
    public int page;
    public int pages;
    public int pagesize;
    public int total;
    /**
     * gid : 1
     * ccid : 1
     * content : hello world
     * rpic : http://google
     * rid : 10
     * uid : 10
     * ucover : http://google.com
     * uname : boy
     * userid : 10
     * uvip : 1
     * stauts : 10
     * utime : 10
     * ctime : 10
     * likes : 10
     * rlikes : 10
     * rable : 1
     */
    public List<ProductDetailCommentEntity> items;

    /**
     * Absent counters parse as 0. An absent "items" leaves the list null, so callers must check it
     * before iterating.
     */
    public static UserCommentEntity getUserCommentEntity(String json) {
        Gson gson = new Gson();
        Type listType = new TypeToken<UserCommentEntity>() {
        }.getType();
        return gson.fromJson(json, listType);
    }


}
