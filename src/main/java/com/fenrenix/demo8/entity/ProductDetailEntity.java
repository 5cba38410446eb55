/*
 * Serializable model of a product post with its author, likers, comments and links, named after
 * the server's JSON keys and parsed by the two static Gson helpers. The fields after the dashed
 * divider are display values, and the constructor fills them with sample data. Gson builds through
 * that constructor, so every parsed product also carries the sample values and six sample comments
 * unless the JSON supplies the same names.
 */
package com.fenrenix.demo8.entity;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.fenrenix.demo8.R;

import java.io.Serializable;
import java.util.List;

/**
 * 
 * 产品详情
 */
public class ProductDetailEntity implements Serializable {

    // 内容主体
    public long id;

    public long parent_id;

    public long content_id;

    public long post_id;

    public long author_id;

    public long thread_id;

    public String message;

    public String source;

    /**
     * Can be null; author_name and author_avatar are separate fields beside it.
     */
    public UserEntity author;// 投稿者，可能为空

    public long created_at;

    public int vote;// 赞同数

    public String author_avatar;

    public String author_name;

    public List<UserEntity> likesData;// 点过赞的人

    public List<ProductDetailCommentEntity> commentsData;// 评论数据

    public List<ProductDetailCommentEntity> childData;//子数据

    public String title;// 产品标题

    public String website;

    public String andriodlink;// 下载链接

    public String applink;// 应用内链接

    public String date;

    public String intro;// 说明

    public int isfounder;// 是否是创始人上的荐

    public int likes;// 赞了的数量

    public int comments;// 对供稿的评论数

    public int comments2;// 推荐的评论数目

    /**
     * Held as an int, unlike created_at, which is a long.
     */
    public int inputtime;// 推荐时间

    public int ilike;

    // ----
    public int userIcon;

    public String userName;

    public String userInfo;

    public int goodNumber;

    public int hasGood;

    public boolean isMore = false;

    public int founder;//是否有创始人评论

    public String reportTitle;

    public String reportContent;//供稿详情

    public int replyNum;

    public List<ProductDetailCommentEntity> listcomment;

    /**
     * Each call also builds six comments with three replies each, 24 extra objects per product.
     */
    public ProductDetailEntity() {
        userIcon = R.drawable.test_user_notice_img;
        userName = "群众";
        userInfo = "content";
        goodNumber = 22;
        hasGood = 1;
        founder = 1;
        reportTitle = "title";
        reportContent =
                "reportContentreportContentreportContentreportContentreportContentreportContentreportContent";
        replyNum = 96;
        listcomment = ProductDetailCommentEntity.getCommentList();
    }

    public static ProductDetailEntity getProductEntity(String json) {
        Gson gson = new Gson();
        return gson.fromJson(json, new TypeToken<ProductDetailEntity>() {
        }.getType());
    }

    public static List<ProductDetailEntity> getProductEntities(String json) {
        Gson gson = new Gson();
        return gson.fromJson(json,
                        new TypeToken<List<ProductDetailEntity>>() {
                        }.getType());
    }

}
