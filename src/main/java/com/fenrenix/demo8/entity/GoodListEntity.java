/*
 * Serializable row model holding a title and an image resource. goodListEntityList builds a fresh
 * list of ten sample rows. Only the row at index 1 gets a different title, and all ten share one
 * image. GoodEntity's constructor fills its goodList from here.
 */
package com.fenrenix.demo8.entity;

import com.fenrenix.demo8.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class GoodListEntity implements Serializable {

    public String title;

    public int img;

    public static List<GoodListEntity> goodListEntityList() {
        List<GoodListEntity> list = new ArrayList<GoodListEntity>();
        for (int i = 0; i < 10; i++) {
            if (i == 1) {
                GoodListEntity goodListEntity = new GoodListEntity();
                goodListEntity.title = "前端设计师必备";
                goodListEntity.img = R.drawable.test_good_img1;
                list.add(goodListEntity);
            } else {
                GoodListEntity goodListEntity = new GoodListEntity();
                goodListEntity.title = "出柜人的最爱APP";
                goodListEntity.img = R.drawable.test_good_img1;
                list.add(goodListEntity);
            }
        }
        return list;
    }
}
