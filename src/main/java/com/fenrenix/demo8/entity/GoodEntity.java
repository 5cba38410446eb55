/*
 * Models a topic with its id, title, description, cover, creation time and products, which Gson
 * parses through two instance methods. Gson builds objects through the no-argument constructor
 * when one exists. Parsed topics therefore also get the sample header image and ten sample list
 * rows, unless the JSON sets those fields.
 */
package com.fenrenix.demo8.entity;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.fenrenix.demo8.R;

import java.io.Serializable;
import java.util.List;

/**
 * 
 * 精彩专题
 */
public class GoodEntity implements Serializable {

    public long id;// 专区id

    public String title;// 专区名

    public String description;// 专区说明

    public String thumb;// 专区封面图

    public long inputtime;// 创建时间

    public List<ProductDetailEntity> productData;


    public int headerImg;// 头部图

    public List<GoodListEntity> goodList;

    public GoodEntity() {
        headerImg = R.drawable.test_good_img;
        goodList = GoodListEntity.goodListEntityList();
    }

    public GoodEntity getTopicEntity(String json) {
        Gson gson = new Gson();
        return gson.fromJson(json, new TypeToken<GoodEntity>() {
        }.getType());
    }

    public List<GoodEntity> getTopicEntities(String json) {
        Gson gson = new Gson();
        return gson.fromJson(json, new TypeToken<List<GoodEntity>>() {
        }.getType());
    }

}
