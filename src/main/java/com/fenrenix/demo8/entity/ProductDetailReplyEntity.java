/*
 * Serializable reply holding a name and text. getListEntity returns a new list of three identical
 * sample replies on each call. ProductDetailCommentEntity.getCommentList attaches one such list to
 * every sample comment.
 */
package com.fenrenix.demo8.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 
 * 回复实体类
 */
public class ProductDetailReplyEntity implements Serializable {

    public String replyName;

    public String replyContent;

    public static List<ProductDetailReplyEntity> getListEntity() {
        List<ProductDetailReplyEntity> listEntity =
                new ArrayList<ProductDetailReplyEntity>();
        for (int i = 0; i < 3; i++) {
            ProductDetailReplyEntity replyEntity =
                    new ProductDetailReplyEntity();
            replyEntity.replyName = "王太利";
            replyEntity.replyContent = "加拿大加拿大加纳吗加纳吗加拿大";
            listEntity.add(replyEntity);
        }
        return listEntity;
    }
}
