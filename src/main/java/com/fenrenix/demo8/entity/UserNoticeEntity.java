/*
 * Supplies fixed lists of notification rows for display. Each row holds a drawable resource id for
 * the icon plus text for the title, the type label and the elapsed time.
 */
package com.fenrenix.demo8.entity;

import com.fenrenix.demo8.R;

import java.util.ArrayList;
import java.util.List;

public class UserNoticeEntity {

    public int userIcon;
    public String title;
    public String infoType;
    public String time;


    /**
     * Returns 15 separate instances that all carry the same values, in a new ArrayList the caller
     * may change.
     */
    public static List<UserNoticeEntity> getUserNoticeAgreeList() {
        List<UserNoticeEntity> list = new ArrayList<>();
        for (int i = 0; i < 15; i++) {
            UserNoticeEntity userNoticeEntity = new UserNoticeEntity();
            userNoticeEntity.userIcon = R.drawable.test_user_notice_img;
            userNoticeEntity.infoType = "评论";
            userNoticeEntity.title = "企业即时通";
            userNoticeEntity.time = "26分钟";
            list.add(userNoticeEntity);
        }
        return list;
    }

    /**
     * Has the same shape as the list above, with 15 new instances, and differs only in the
     * infoType, title and time strings.
     */
    public static List<UserNoticeEntity> getUserNoticeCommentList() {
        List<UserNoticeEntity> list = new ArrayList<>();
        for (int i = 0; i < 15; i++) {
            UserNoticeEntity userNoticeEntity = new UserNoticeEntity();
            userNoticeEntity.userIcon = R.drawable.test_user_notice_img;
            userNoticeEntity.infoType = "DEMO";
            userNoticeEntity.title = "如果能加上分享功能我们";
            userNoticeEntity.time = "1小时";
            list.add(userNoticeEntity);
        }
        return list;
    }


}
