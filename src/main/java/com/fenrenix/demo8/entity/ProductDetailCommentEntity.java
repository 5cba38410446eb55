/*
 * Serializable model of a comment on a product, with two groups of fields. The fields above the
 * dashed divider are named after the server's JSON keys and are filled by the two Gson parsers.
 * childData nests replies as this same type, so a thread can go to any depth. The fields below the
 * divider are display values that getCommentList fills with sample text instead.
 */
package com.fenrenix.demo8.entity;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.fenrenix.demo8.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 
 * 评论
 */
public class ProductDetailCommentEntity implements Serializable {

    public long content_id;// 供稿内容的id

    public long parent_id;

    public long post_id;// 评论的id

    public long author_id;// 评论人的id

    public long thread_id;

    public String message;// 评论的内容

    public UserEntity author;// 评论的人的信息

    public List<ProductDetailCommentEntity> childData;// 回复的评论

    public String source;// 来源

    public String title;// 产品标题

    public long created_at;// 发表时间

    public int vote;// 赞同数

    public String author_avatar;

    public String author_name;

    //-------------------

    public int icon;

    public String commentName;

    public String commentInfo;

    public String commentContent;

    public int goodNumber;//评论赞了的数量

    /**
     * Set to 0 in the samples; it is kept apart from the boolean isGood, and each is set on its
     * own.
     */
    public int hasGood;//是否已经点过赞

    /**
     * Starts false on every instance, Gson-parsed ones included, because the initializer runs in
     * the implicit no-argument constructor that Gson uses.
     */
    public boolean isMore = false;

    public List<ProductDetailReplyEntity> replyList;

    public boolean isGood = false;

    public int likes;// 对供稿的赞同数

    public static ProductDetailCommentEntity getCommentEntity(String json) {
        Gson gson = new Gson();
        return gson.fromJson(json, new TypeToken<ProductDetailCommentEntity>() {
        }.getType());
    }

    public static List<ProductDetailCommentEntity> getCommentEntities(
            String json) {
        Gson gson = new Gson();
        return gson.fromJson(json,
                        new TypeToken<List<ProductDetailCommentEntity>>() {
                        }.getType());
    }

    /**
     * Builds six identical sample comments, each with its own fresh list of three sample replies,
     * so one call creates 18 reply objects; ProductDetailEntity's constructor calls this for every
     * instance.
     */
    public static List<ProductDetailCommentEntity> getCommentList() {
        List<ProductDetailCommentEntity> commentEntityList =
                new ArrayList<ProductDetailCommentEntity>();
        for (int i = 0; i < 6; i++) {
            ProductDetailCommentEntity commentEntity =
                    new ProductDetailCommentEntity();
            commentEntity.icon = R.drawable.test_user_notice_img;
            commentEntity.commentName = "张三";
            commentEntity.commentInfo = "小小新哦啊哦下哦刷";
            commentEntity.goodNumber = 22;
            commentEntity.hasGood = 0;
            commentEntity.commentContent =
                    "互联网互联网互\n互联互联网互联\n网互联网互联网\n互联网互联网";
            commentEntity.replyList =
                    ProductDetailReplyEntity.getListEntity();
            commentEntityList.add(commentEntity);
        }
        return commentEntityList;
    }
}
