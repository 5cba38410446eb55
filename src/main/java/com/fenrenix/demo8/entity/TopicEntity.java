package com.fenrenix.demo8.entity;

/**
 * One element of the "topic" array in the splash JSON. Gson fills it by matching the key names
 * thumb, text and url.
 */
public class TopicEntity {
    /**
     * thumb : http://pic34.nipic.com/20131016/2802597_133041790000_2.jpg
     * text : 测试1
     * url : www.baidu.com
     */

    public String thumb;
    public String text;
    public String url;
}
