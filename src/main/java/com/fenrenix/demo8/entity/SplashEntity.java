/*
 * Reads a splash-screen configuration from JSON with Gson into four lists: three lists of image
 * address strings and one list of TopicEntity items carrying thumb, text and url.
 */
package com.fenrenix.demo8.entity;

import com.google.gson.Gson;

import java.util.List;

/**
 * 启动页实体
 *
 */

public class SplashEntity {


    /**
     * splash : ["http://pic34.nipic.com/20131016/2802597_133041790000_2.jpg","http://imgsrc.baidu.com/baike/pic/item/ca1349540923dd57b921d1a2db09b3de9d82486d.jpg"]
     * list : ["http://pic34.nipic.com/20131016/2802597_133041790000_2.jpg","http://imgsrc.baidu.com/baike/pic/item/ca1349540923dd57b921d1a2db09b3de9d82486d.jpg"]
     * article : ["http://pic34.nipic.com/20131016/2802597_133041790000_2.jpg","http://imgsrc.baidu.com/baike/pic/item/ca1349540923dd57b921d1a2db09b3de9d82486d.jpg"]
     * topic : [{"thumb":"http://pic34.nipic.com/20131016/2802597_133041790000_2.jpg","text":"测试1","url":"www.baidu.com"}]
     */

    public List<String> splash;
    public List<String> list;
    public List<String> article;
    public List<TopicEntity> topic;



    /**
     * Builds a new Gson on each call and matches JSON keys to the public field names, so a key
     * missing from the JSON leaves its field null.
     */
    public static SplashEntity getSplashEntity(String json) {
        return new Gson().fromJson(json, SplashEntity.class);
    }

}
