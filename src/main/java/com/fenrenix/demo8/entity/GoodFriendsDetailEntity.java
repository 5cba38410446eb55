/*
 * Row model with an icon resource, title and info text. getFriendsDetailList returns a new list of
 * ten identical sample rows on each call, all with the same test icon, so a caller can change its
 * list without affecting any other caller's.
 */
package com.fenrenix.demo8.entity;

import com.fenrenix.demo8.R;

import java.util.ArrayList;
import java.util.List;

public class GoodFriendsDetailEntity {

    public int icon;

    public String title;

    public String info;

    public static List<GoodFriendsDetailEntity> getFriendsDetailList() {
        List<GoodFriendsDetailEntity> goodFriendsDetailEntities = new ArrayList<GoodFriendsDetailEntity>();
        for (int i = 0; i < 10; i++) {
            GoodFriendsDetailEntity goodFriendsDetailEntity = new GoodFriendsDetailEntity();
            goodFriendsDetailEntity.title = "群众演员";
            goodFriendsDetailEntity.info = "创业邦@UI设计师";
            goodFriendsDetailEntity.icon = R.drawable.test_user_notice_img;
            goodFriendsDetailEntities.add(goodFriendsDetailEntity);
        }
        return goodFriendsDetailEntities;
    }
}
