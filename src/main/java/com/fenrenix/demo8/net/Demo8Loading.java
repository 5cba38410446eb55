/*
 * Builds the request for each server endpoint and hands it to Demo8Request, which sends it and
 * reports back through the caller's Demo8RequestCallback. Each method either packs its arguments
 * into a JsonObject body, which Demo8Request sends as a JSON POST, or puts them in a string map
 * for a GET. It takes the URL from the constants here, filling any "%s" placeholder with an id
 * through String.format. The class keeps no per-call state, so the singleton only saves callers
 * from creating instances. Most methods drop the call when the Activity is null, and the callback
 * is then never run; login and weixinLogin do no such check.
 */
package com.fenrenix.demo8.net;

import android.app.Activity;

import com.google.gson.JsonObject;
import com.fenrenix.library.util.Lg;

import java.util.HashMap;
import java.util.Map;

public class Demo8Loading {

    /**
     * Created on the first getInstance call and, being static, kept for as long as the class stays
     * loaded.
     */
    private static Demo8Loading instance;
    /**
     * Every URL below is this base plus a path, so changing it moves all endpoints together.
     */
    public static final String SERVER_URL = "https://www.api-host.example";
    public static final String SERVER_URL_CODE = SERVER_URL + "/api/account/code";
    public static final String SERVER_URL_REGISTER = SERVER_URL + "/api/account/register";
    public static final String SERVER_URL_CHECKMOBILE = SERVER_URL + "/api/account/checkmobile";
    public static final String SERVER_URL_FOUNDPW = SERVER_URL + "/api/account/password";
    /**
     * One URL serves several calls: getEveryDay, getNew, getSearch and getSearchData each GET it
     * with a different query map, while doIssueProduct POSTs a JSON body to it.
     */
    public static final String SERVER_URL_EVERYDAY = SERVER_URL + "/api/product";
    /**
     * The "%s" constants are templates for String.format; for example, id "42" turns this one into
     * SERVER_URL + "/api/product/42". Sending one without formatting it would put a literal "%s"
     * in the path.
     */
    public static final String SERVER_URL_PRODUCT_DETAIL = SERVER_URL + "/api/product/%s";
    /**
     * Used both by getLikes, which sends no body and so does a GET, and by doPraise, which POSTs a
     * like flag.
     */
    public static final String SERVER_URL_PRODUCT_LIKE = SERVER_URL + "/api/product/%s/likes";
    /**
     * getCommentsList GETs this URL and getComments POSTs to it, and both pick it only when index
     * is 1.
     */
    public static final String SERVER_URL_COMMENTS = SERVER_URL + "/api/product/%s/comments";//评论数据 Product Comments
    /**
     * Chosen in place of SERVER_URL_COMMENTS for any index other than 1.
     */
    public static final String SERVER_URL_GOOD_COMMENTS = SERVER_URL + "/api/topic/%s/comments";//评论数据 Good Topic Comments
    public static final String SERVER_URL_COMMENT_LIKE = SERVER_URL + "/api/product/%s/vote";
    public static final String SERVER_URL_UPLOAD = SERVER_URL + "/api/account/upload";//头像上传
    public static final String SERVER_URL_NOTICE_LIKES = SERVER_URL + "/api/notice/likes";//通知赞了我
    public static final String SERVER_URL_NOTICE_COMMENT = SERVER_URL + "/api/notice/comments";//通知评论了我






    /**
     * Holds the same string as SERVER_URL_UPDATE below, so getUserUpdate and getUpdate reach one
     * endpoint.
     */
    public static final String SERVER_URL_USERUPDATE = SERVER_URL + "/api/account/update";
    public static final String SERVER_URL_ME = SERVER_URL + "/api/me";
    public static final String SERVER_URL_USER_FRIENDS = SERVER_URL + "/api/me/%s";
    public static final String SERVER_URL_ME_PRODUCT = SERVER_URL + "/api/me/product";//用户的产品
    public static final String SERVER_URL_TOPIC = SERVER_URL + "/api/topic";//主题
    public static final String SERVER_URL_SPLASH = SERVER_URL + "/api/me/splash";//启动界面
    public static final String SERVER_URL_TOPDETAIL = SERVER_URL + "/api/topic/%s";//专题文章
    public static final String SERVER_URL_UPDATE = SERVER_URL + "/api/account/update";

    /**
     * Demo8Request compares each request URL with this and with WEIXIN_LOGIN by exact string
     * equality to decide whether to save the reply's Set-Cookie header, so these must stay
     * identical to what the login methods pass.
     */
    public static final String SERVER_URL_LOGIN = SERVER_URL + "/api/account/login";
    public static final String WEIXIN_LOGIN = SERVER_URL + "/api/account/weixin";
    /**
     * After a 200 reply to exactly this URL, Demo8Request clears the saved cookie.
     */
    public static final String SERVER_URL_LOGOUT = SERVER_URL + "/api/account/logout";


    public static final String SERVER_URL_AVATAR = SERVER_URL + "/api/account/avatar";//用户修改头像


    /**
     * Private, so getInstance is the only way to get an object.
     */
    private Demo8Loading() {
    }

    /**
     * Creates the instance on first use. The method is synchronized so that two threads calling at
     * once cannot both see null and build two objects.
     */
    public static synchronized Demo8Loading getInstance() {
        if (instance == null) {
            instance = new Demo8Loading();
        }
        return instance;
    }

    /**
     * 登录
     *
     * @param context
     * @param progressBar
     * @param mobile
     * @param password
     * @param pushid
     * @param os
     * @param demo8RequestCallback
     */
    public void login(Activity context, boolean progressBar, String mobile, String password, String pushid, String os, final Demo8Request.Demo8RequestCallback demo8RequestCallback) {
        // Unlike most methods below, this one has no null check on the Activity. The JSON body
        // makes it a POST, and its exact URL is what makes Demo8Request store the session cookie
        // from the reply.
        JsonObject obj = new JsonObject();
        obj.addProperty("mobile", mobile);
        obj.addProperty("password", password);
        obj.addProperty("pushid", pushid);
        obj.addProperty("os", os);
        // The loading text is two spaces, so whether a bar appears depends on how
        // CheckUtil.isEmpty treats whitespace as well as on progressBar.
        Demo8Request.getInstance().request(context, progressBar, Demo8Loading.SERVER_URL_LOGIN, obj, null, "  ", demo8RequestCallback);
    }

    public void weixinLogin(Activity context, boolean progressBar, String openid, String nickname, int sex, String language, String city, String country, String headimgurl, String unionid, final Demo8Request.Demo8RequestCallback demo8RequestCallback) {
        JsonObject obj = new JsonObject();
        obj.addProperty("openid", openid);
        obj.addProperty("nickname", nickname);
        // sex is added as an int, so it goes out as a JSON number, while every other field here is
        // a string.
        obj.addProperty("sex", sex);
        obj.addProperty("language", language);
        obj.addProperty("city", city);
        obj.addProperty("country", country);
        obj.addProperty("headimgurl", headimgurl);
        obj.addProperty("unionid", unionid);
        // Posting to WEIXIN_LOGIN also makes Demo8Request store the reply's cookies, just as login
        // does.
        Demo8Request.getInstance().request(context, progressBar, Demo8Loading.WEIXIN_LOGIN, obj, null, "  ", demo8RequestCallback);
    }

    /**
     * 退出
     *
     * @param context
     * @param progressBar
     * @param demo8RequestCallback
     */
    public void logout(Activity context, boolean progressBar, final Demo8Request.Demo8RequestCallback demo8RequestCallback) {
        // A null Activity only logs. Otherwise no body is passed, so the call goes out as a GET
        // with no parameters, and a 200 reply clears the saved cookie.
        if (null == context) {
            Lg.d("LOGIN");
        } else {
            Demo8Request.getInstance().request(context, progressBar, Demo8Loading.SERVER_URL_LOGOUT, null, null, "  ", demo8RequestCallback);
        }
    }

    /**
     * 注册
     *
     * @param context
     * @param progressBar
     * @param mobile
     * @param password
     * @param code
     * @param pushid
     * @param os
     * @param demo8RequestCallback
     */
    public void getRegister(Activity context, boolean progressBar, String mobile, String password, String code, String pushid, String os, final Demo8Request.Demo8RequestCallback demo8RequestCallback) {
        if (null == context) {
            Lg.d("REGISTER");
        } else {
            // The body fields match getFoundPw exactly; only the URL differs.
            JsonObject obj = new JsonObject();
            obj.addProperty("mobile", mobile);
            obj.addProperty("password", password);
            obj.addProperty("code", code);
            obj.addProperty("pushid", pushid);
            obj.addProperty("os", os);
            Demo8Request.getInstance().request(context, progressBar, Demo8Loading.SERVER_URL_REGISTER, obj, null, "  ", demo8RequestCallback);
        }
    }

    /**
     * 检查手机号码是否已注册
     *
     * @param context
     * @param progressBar
     * @param mobile
     * @param demo8RequestCallback
     */
    public void getCheckMobile(Activity context, boolean progressBar, String mobile, final Demo8Request.Demo8RequestCallback demo8RequestCallback) {
        // A null Activity skips the call without any log.
        if (null != context) {
            JsonObject obj = new JsonObject();
            obj.addProperty("mobile", mobile);
            Demo8Request.getInstance().request(context, progressBar, Demo8Loading.SERVER_URL_CHECKMOBILE, obj, null, null, demo8RequestCallback);
        }
    }

    /**
     * 用户修改信息
     *
     * @param context
     * @param progressBar
     * @param nickname
     * @param description
     * @param oldpassword
     * @param password
     * @param demo8RequestCallback
     */
    public void getUserUpdate(Activity context, boolean progressBar, String nickname, String description, String oldpassword, String password, final Demo8Request.Demo8RequestCallback demo8RequestCallback) {
        if (null == context) {
            Lg.d("USERUUPDATE");
        } else {
            // A null argument becomes JsonNull in the body; how that is written on the wire is
            // left to Gson and the request library.
            JsonObject obj = new JsonObject();
            obj.addProperty("nickname", nickname);
            obj.addProperty("description", description);
            obj.addProperty("oldpassword", oldpassword);
            obj.addProperty("password", password);
            Demo8Request.getInstance().request(context, progressBar, Demo8Loading.SERVER_URL_USERUPDATE, obj, null, "  ", demo8RequestCallback);
        }
    }

    /**
     * 忘记密码
     *
     * @param context
     * @param progressBar
     * @param mobile
     * @param password
     * @param code
     * @param pushid
     * @param os
     * @param demo8RequestCallback
     */
    public void getFoundPw(Activity context, boolean progressBar, String mobile, String password, String code, String pushid, String os, final Demo8Request.Demo8RequestCallback demo8RequestCallback) {
        if (null == context) {
            Lg.d("FOUNDPW");
        } else {
            JsonObject obj = new JsonObject();
            obj.addProperty("mobile", mobile);
            obj.addProperty("password", password);
            obj.addProperty("code", code);
            obj.addProperty("pushid", pushid);
            obj.addProperty("os", os);
            Demo8Request.getInstance().request(context, progressBar, Demo8Loading.SERVER_URL_FOUNDPW, obj, null, "  ", demo8RequestCallback);
        }
    }

    /**
     * 接收验证码
     *
     * @param context
     * @param progressBar
     * @param mobile
     * @param demo8RequestCallback
     */
    public void getCode(Activity context, boolean progressBar, String mobile, final Demo8Request.Demo8RequestCallback demo8RequestCallback) {
        if (null == context) {
            Lg.d("CODE");
        } else {
            JsonObject obj = new JsonObject();
            obj.addProperty("mobile", mobile);
            Demo8Request.getInstance().request(context, progressBar, Demo8Loading.SERVER_URL_CODE, obj, null, "  ", demo8RequestCallback);
        }
    }

    /**
     * 每日更新
     *
     * @param context
     * @param progressBar
     * @param date
     * @param page
     * @param pagesize
     * @param demo8RequestCallback
     */
    public void getEveryDay(Activity context, boolean progressBar, String date, int page, int pagesize, final Demo8Request.Demo8RequestCallback demo8RequestCallback) {
        if (null == context) {
            Lg.e("activity is null...");
        } else {
            // The paging ints become strings through concatenation; for example, page 2 and
            // pagesize 20 give "2" and "20". With no JSON body, Demo8Request sends this map with a
            // GET.
            Map<String, String> params = new HashMap<String, String>();
            params.put("date", date);
            params.put("page", page + "");
            params.put("pagesize", pagesize + "");
            Demo8Request.getInstance().request(context, progressBar, Demo8Loading.SERVER_URL_EVERYDAY, null, params, "  ", demo8RequestCallback);
        }
    }

    /**
     * 搜索
     *
     * @param context
     * @param progressBar
     * @param keyword
     * @param demo8RequestCallback
     */
    public void getSearch(Activity context, boolean progressBar, String keyword, final Demo8Request.Demo8RequestCallback demo8RequestCallback) {
        if (null == context) {
            Lg.e("SearchAct");
        } else {
            // Sends only the keyword, with no paging and a null loading text; getSearchData below
            // is the paged call on the same URL.
            Map<String, String> params = new HashMap<String, String>();
            params.put("keyword", keyword);
            Demo8Request.getInstance().request(context, progressBar, Demo8Loading.SERVER_URL_EVERYDAY, null, params, null, demo8RequestCallback);
        }
    }

    /**
     * 最新&&历史（每日）
     *
     * @param context
     * @param progressBar
     * @param sort
     * @param page
     * @param pagesize
     * @param demo8RequestCallback
     */
    public void getNew(Activity context, boolean progressBar, String sort, int page, int pagesize, final Demo8Request.Demo8RequestCallback demo8RequestCallback) {
        if (null == context) {
            Lg.e("New - Exception");
        } else {
            // Uses the same URL and paging as getEveryDay, but is keyed by sort instead of date.
            Map<String, String> params = new HashMap<String, String>();
            params.put("sort", sort);
            params.put("page", page + "");
            params.put("pagesize", pagesize + "");
            Demo8Request.getInstance().request(context, progressBar, Demo8Loading.SERVER_URL_EVERYDAY, null, params, "  ", demo8RequestCallback);
        }
    }

    /**
     * 产品详细
     * /api/product/{id}
     *
     * @param context
     * @param progressBar
     * @param demo8RequestCallback
     */
    public void getProduct(Activity context, boolean progressBar, String id, final Demo8Request.Demo8RequestCallback demo8RequestCallback) {
        if (null == context) {
            Lg.d("ProductDetailFragment");
        } else {
            // Null loading text, so as in getCheckMobile the progressBar flag alone does not show
            // a bar.
            String url = String.format(Demo8Loading.SERVER_URL_PRODUCT_DETAIL, id);
            Demo8Request.getInstance().request(context, progressBar, url, null, null, null, demo8RequestCallback);
        }
    }

    /**
     * 产品点赞
     * /api/product/{id}/likes
     *
     * @param context
     * @param progressBar
     * @param demo8RequestCallback
     */
    public void getLikes(Activity context, boolean progressBar, String id, final Demo8Request.Demo8RequestCallback demo8RequestCallback) {
        if (null == context) {
            Lg.d("GoodFriendsDetailAct");
        } else {
            // With no body this reads likes with a GET; doPraise posts to the same URL to change
            // them.
            String url = String.format(Demo8Loading.SERVER_URL_PRODUCT_LIKE, id);
            Demo8Request.getInstance().request(context, progressBar, url, null, null, "  ", demo8RequestCallback);
        }
    }

    /**
     * 用户评论回复消息列表 可获取某个产品下所有评论回复消息列表。
     * /api/product/{id}/comments
     *
     * @param index         1:产品  2：话题
     * @param context
     * @param progressBar
     * @param id
     * @param demo8RequestCallback
     */
    public void getCommentsList(int index, Activity context, boolean progressBar, String id, int page, int pagesize, final Demo8Request.Demo8RequestCallback demo8RequestCallback) {
        if (null != context) {
            // index 1 picks product comments, and 2 or any other value picks topic comments. For
            // example, index 0 with id "7" gives SERVER_URL + "/api/topic/7/comments".
            Map<String, String> params = new HashMap<String, String>();
            params.put("page", page + "");
            params.put("pagesize", pagesize + "");
            String url;
            if (index == 1) {
                url = String.format(Demo8Loading.SERVER_URL_COMMENTS, id);
            } else {
                url = String.format(Demo8Loading.SERVER_URL_GOOD_COMMENTS, id);
            }
            // Paging travels in the GET map, whereas getComments POSTs a JSON body to the same
            // URL.
            Demo8Request.getInstance().request(context, progressBar, url, null, params, "  ", demo8RequestCallback);
        }
    }


    /**
     * 通知（赞了我）
     *
     * @param context
     * @param progressBar
     * @param demo8RequestCallback
     */
    public void getNoticeLikes(Activity context, boolean progressBar, int page, int pagesize, final Demo8Request.Demo8RequestCallback demo8RequestCallback) {
        if (null == context) {
            Lg.e("NoticeLikes");
        } else {
            // A paged GET; a null Activity logs an error and sends nothing.
            Map<String, String> params = new HashMap<String, String>();
            params.put("page", page + "");
            params.put("pagesize", pagesize + "");
            Demo8Request.getInstance().request(context, progressBar, Demo8Loading.SERVER_URL_NOTICE_LIKES, null, params, "  ", demo8RequestCallback);
        }
    }

    /**
     * 通知（评论了我）
     *
     * @param context
     * @param progressBar
     * @param demo8RequestCallback
     */
    public void getNoticeComment(Activity context, boolean progressBar, int page, int pagesize, final Demo8Request.Demo8RequestCallback demo8RequestCallback) {
        if (null == context) {
            Lg.e("NoticeComment");
        } else {
            // Paging and null handling match getNoticeLikes; only the URL differs.
            Map<String, String> params = new HashMap<String, String>();
            params.put("page", page + "");
            params.put("pagesize", pagesize + "");
            Demo8Request.getInstance().request(context, progressBar, Demo8Loading.SERVER_URL_NOTICE_COMMENT, null, params, "  ", demo8RequestCallback);
        }
    }

    /**
     * 评论 Comments  回复
     *
     * @param index
     * @param context
     * @param progressBar
     * @param id          好东西或者是产品的id
     * @param thread_id
     * @param parent_id
     * @param source
     * @param message
     * @param demo8RequestCallback
     */
    public void getComments(int index, Activity context, boolean progressBar, String id, String thread_id, String parent_id, String source, String message, final Demo8Request.Demo8RequestCallback demo8RequestCallback) {
        if (null == context) {
            Lg.d("IssueCommentActivity");
        } else {
            // id selects the product or topic in the URL, while thread_id and parent_id travel in
            // the body. The index rule is the same as in getCommentsList.
            JsonObject obj = new JsonObject();
            obj.addProperty("thread_id", thread_id);
            obj.addProperty("parent_id", parent_id);
            obj.addProperty("source", source);
            obj.addProperty("message", message);
            String url;
            if (index == 1) {
                url = String.format(Demo8Loading.SERVER_URL_COMMENTS, id);
            } else {
                url = String.format(Demo8Loading.SERVER_URL_GOOD_COMMENTS, id);
            }
            Demo8Request.getInstance().request(context, progressBar, url, obj, null, "  ", demo8RequestCallback);
        }
    }

    /**
     * 用户
     * /api/me 当前用户
     *
     * @param context
     * @param progressBar
     * @param demo8RequestCallback
     */
    public void getMe(Activity context, boolean progressBar, final Demo8Request.Demo8RequestCallback demo8RequestCallback) {
        if (null == context) {
            Lg.d("HomeUserFragment");
        } else {
            // The loading text is a single space here, not the two spaces most calls pass.
            Demo8Request.getInstance().request(context, progressBar, Demo8Loading.SERVER_URL_ME, null, null, " ", demo8RequestCallback);
        }
    }

    /**
     * 用户
     * /api/me/{userid} 查看用户
     *
     * @param context
     * @param progressBar
     * @param demo8RequestCallback
     */
    public void getUserFriends(Activity context, boolean progressBar, String userid, final Demo8Request.Demo8RequestCallback demo8RequestCallback) {
        if (null == context) {
            Lg.d("UserHomeActivity");
        } else {
            // userid fills the %s; for example, "15" gives SERVER_URL + "/api/me/15".
            String url = String.format(Demo8Loading.SERVER_URL_USER_FRIENDS, userid);
            Demo8Request.getInstance().request(context, progressBar, url, null, null, " ", demo8RequestCallback);
        }
    }

    /**
     * 用户
     * /api/account/update 修改用户
     *
     * @param context
     * @param progressBar
     * @param nickname
     * @param description
     * @param oldpassword
     * @param password
     * @param demo8RequestCallback
     */
    public void getUpdate(Activity context, boolean progressBar, String nickname, String description, String oldpassword, String password, final Demo8Request.Demo8RequestCallback demo8RequestCallback) {
        if (null == context) {
            Lg.d("SettingActivity");
        } else {
            // Sends the same body to the same URL string as getUserUpdate, but with a null loading
            // text.
            JsonObject obj = new JsonObject();
            obj.addProperty("nickname", nickname);
            obj.addProperty("description", description);
            obj.addProperty("oldpassword", oldpassword);
            obj.addProperty("password", password);
            Demo8Request.getInstance().request(context, progressBar, Demo8Loading.SERVER_URL_UPDATE, obj, null, null, demo8RequestCallback);
        }
    }


    /**
     * 用户
     * /api/me/product 根据type获取用户产品
     *
     * @param context
     * @param progressBar
     * @param type
     * @param userid
     * @param page
     * @param pagesize
     * @param demo8RequestCallback
     */
    public void getMeProduct(Activity context, boolean progressBar, int type, String userid, int page, int pagesize, final Demo8Request.Demo8RequestCallback demo8RequestCallback) {
        if (null == context) {
            Lg.d("UserHomeActivity");
        } else {
            // Type and paging go into a JSON body rather than a query map, so this is a POST. All
            // the ints are sent as strings; for example, type 1 becomes "1".
            JsonObject obj = new JsonObject();
            obj.addProperty("type", type + "");
            obj.addProperty("userid", userid);
            obj.addProperty("page", page + "");
            obj.addProperty("pagesize", pagesize + "");
            Demo8Request.getInstance().request(context, progressBar, Demo8Loading.SERVER_URL_ME_PRODUCT, obj, null, null, demo8RequestCallback);
        }
    }

    /**
     * 获取主题
     * /api/topic 获取主题
     *
     * @param context
     * @param progressBar
     * @param pagesize
     * @param demo8RequestCallback
     */
    public void getTopicsData(Activity context, boolean progressBar, int page, int pagesize, final Demo8Request.Demo8RequestCallback demo8RequestCallback) {
        // Skips the call on a null Activity without logging.
        if (null != context) {
            Map<String, String> params = new HashMap<String, String>();
            params.put("page", page + "");
            params.put("pagesize", pagesize + "");
            Demo8Request.getInstance().request(context, progressBar, Demo8Loading.SERVER_URL_TOPIC, null, params, "  ", demo8RequestCallback);
        }
    }

    /**
     * 获取启动界面
     * /api/me/splash 启动界面
     *
     * @param context
     * @param progressBar
     * @param demo8RequestCallback
     */
    public void getSplashData(Activity context, boolean progressBar, final Demo8Request.Demo8RequestCallback demo8RequestCallback) {
        // With no body and no map, this is a plain GET.
        if (null != context) {
            Demo8Request.getInstance().request(context, progressBar, Demo8Loading.SERVER_URL_SPLASH, null, null, "  ", demo8RequestCallback);
        }
    }


    /**
     * 获取专题文章
     * /api/topic/{topicid} 文章
     *
     * @param context
     * @param demo8RequestCallback
     */
    public void getTopicDetail(Activity context, String id, final Demo8Request.Demo8RequestCallback demo8RequestCallback) {
        if (null != context) {
            // This method has no progressBar parameter and always passes true.
            String url = String.format(Demo8Loading.SERVER_URL_TOPDETAIL, id);
            Demo8Request.getInstance().request(context, true, url, null, null, "  ", demo8RequestCallback);
        }
    }

    /**
     * 搜索
     * /api/product 搜索结果
     *
     * @param context
     * @param progressBar
     * @param keyword
     * @param page
     * @param pagesize
     * @param demo8RequestCallback
     */
    public void getSearchData(Activity context, boolean progressBar, String keyword, int page, int pagesize, final Demo8Request.Demo8RequestCallback demo8RequestCallback) {
        if (null != context) {
            Map<String, String> params = new HashMap<String, String>();
            params.put("keyword", keyword);
            params.put("page", page + "");
            params.put("pagesize", pagesize + "");
            Demo8Request.getInstance().request(context, progressBar, Demo8Loading.SERVER_URL_EVERYDAY, null, params, "  ", demo8RequestCallback);
        }
    }

    /**
     * 产品列表点赞
     *
     * @param context
     * @param id
     * @param islike
     * @param demo8RequestCallback
     */
    public void doPraise(Activity context, String id, int islike, final Demo8Request.Demo8RequestCallback demo8RequestCallback) {
        if (null != context) {
            // islike is sent as a string, so 1 becomes "1". The body makes this a POST to the
            // likes URL, with the progress flag fixed to true.
            String url = String.format(Demo8Loading.SERVER_URL_PRODUCT_LIKE, id);
            JsonObject obj = new JsonObject();
            obj.addProperty("like", islike + "");
            Demo8Request.getInstance().request(context, true, url, obj, null, "  ", demo8RequestCallback);
        }
    }

    /**
     * 评论点赞
     *
     * @param context
     * @param vote
     * @param post_id
     * @param demo8RequestCallback
     */
    public void doCommentPraise(Activity context, String post_id, int vote, final Demo8Request.Demo8RequestCallback demo8RequestCallback) {
        if (null != context) {
            // post_id fills the template; for example, "9" gives SERVER_URL +
            // "/api/product/9/vote". vote is then POSTed as a string.
            String url = String.format(Demo8Loading.SERVER_URL_COMMENT_LIKE, post_id);
            JsonObject obj = new JsonObject();
            obj.addProperty("vote", vote + "");
            Demo8Request.getInstance().request(context, true, url, obj, null, "  ", demo8RequestCallback);
        }
    }

    /**
     * 发布产品
     *
     * @param context
     * @param title
     * @param description
     * @param website
     * @param isfounder
     * @param demo8RequestCallback
     */
    public void doIssueProduct(Activity context, String title, String description, String website, int isfounder, final Demo8Request.Demo8RequestCallback demo8RequestCallback) {
        if (null != context) {
            // The body turns the shared product URL into a POST that carries the new product's
            // fields; isfounder is sent as a string, so 1 becomes "1".
            JsonObject obj = new JsonObject();
            obj.addProperty("title", title);
            obj.addProperty("description", description);
            obj.addProperty("website", website);
            obj.addProperty("isfounder", isfounder + "");
            Demo8Request.getInstance().request(context, true, Demo8Loading.SERVER_URL_EVERYDAY, obj, null, "  ", demo8RequestCallback);
        }
    }


}
