/*
 * Describes a user profile that can be parsed from a JSON object or a JSON array, and offers a
 * fixed sample instance. The JSON methods fill fields by name through Gson. The seven-argument
 * constructor, and getTestEntity through it, set only id, img, name, work and the goodnum, sendnum
 * and commentnum counters.
 */
package com.fenrenix.demo8.entity;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.List;

public class UserEntity implements Serializable {


    /**
     * id : 1111
     * img : http://www.baidu.com
     * description : 我很菜
     * publishs : 10
     * likes : 10
     * comments : 8
     * avatar :
     * nickname :
     * userid : 1
     * work : 无业游民
     */

    public String id;   //用户ID
    public String img;  //用户头像
    public String name; //用户姓名
    public int publishs;//用户发表文章数量
    public int likes;   //用户点赞数量
    public int comments;//用户评论数量
    public String description;        //简介
    public String avatar;   //头像
    public String nickname; //昵称
    public long userid;
    public String work;  //我的身份/标签
    public int goodnum;      //点赞数量
    public int sendnum;      //转发数量
    public int commentnum;   //评论数量

    public UserEntity() {
    }

    /**
     * Leaves publishs, likes, comments, description, avatar, nickname and userid at their
     * defaults.
     */
    public UserEntity(String id, String img, String name, String work,
                      int goodnum, int sendnum, int commentnum) {
        this.id = id;
        this.img = img;
        this.name = name;
        this.work = work;
        this.goodnum = goodnum;
        this.sendnum = sendnum;
        this.commentnum = commentnum;
    }

    /**
     * Gives counters 121, 132 and 143 and placeholder strings for id, img, name and work.
     */
    public static UserEntity getTestEntity() {

        return new UserEntity("id",
                "img", "name", "work", 121, 132, 143);
    }

    public static UserEntity getUserByJson(String json) {
        Type type = new TypeToken<UserEntity>() {
        }.getType();
        return new Gson().fromJson(json, type);
    }

    /**
     * The anonymous TypeToken subclass keeps the List<UserEntity> element type, which a class
     * literal cannot carry, so each array element becomes a UserEntity.
     */
    public static List<UserEntity> getUserListByJson(String json) {
        Gson gson = new Gson();
        Type listType = new TypeToken<List<UserEntity>>() {
        }.getType();
        return gson.fromJson(json, listType);
    }


}
