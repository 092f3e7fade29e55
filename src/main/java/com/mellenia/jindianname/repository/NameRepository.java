/*
 * Serves as the single shared store behind the screens, reached through getInstance. Bundled
 * assets and the stored favourites and user are read lazily into instance fields guarded by the
 * instance lock, and remember(context) must have seen a non-null context first; calls passing null
 * rely on an earlier one and otherwise get empty results. Server calls go through get(), which
 * runs OkHttp asynchronously and hands the body, or null on any failure, to a Reply that forwards
 * it to whichever listener is set at that moment. Favourites live as a newest-first list plus a
 * name index and are written back to preferences on every change.
 */
package com.mellenia.jindianname.repository;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.google.gson.Gson;
import com.mellenia.jindianname.SessionCredentialProvider;
import com.mellenia.jindianname.business.OItemObject;
import com.mellenia.jindianname.business.OItemResponse;
import com.mellenia.jindianname.table.AuthorObject;
import com.mellenia.jindianname.table.BookObject;
import com.mellenia.jindianname.table.BornDataObject;
import com.mellenia.jindianname.table.BriefNewObject;
import com.mellenia.jindianname.table.DynastyObject;
import com.mellenia.jindianname.table.FromObject;
import com.mellenia.jindianname.table.NameObject;
import com.mellenia.jindianname.table.UserInfo;
import com.mellenia.jindianname.table.WordObject;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.qcloud.core.auth.QCloudLifecycleCredentials;
import com.tencent.qcloud.core.auth.SessionQCloudCredentials;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okio.BufferedSource;
import okio.Okio;

/**
 * One place for the app's data: the bundled dictionary and names (assets), the favourites and the
 * user (SharedPreferences), and what the app server gives (pages, search, banners, news, login,
 * feedback). Listener callbacks come on worker threads.
 */
public class NameRepository {
    private static final String TAG = "NameRepository";

    // A setting: -Djindianname.api=... points the app at another server.
    public static String apiUrlV1 = System.getProperty("jindianname.api", "http://127.0.0.1:8765/api/v1");
    public static final String WX_APP_ID = "YOUR_WECHAT_APP_ID";

    /**
     * Used for the local first page and sent as size on every paged server request.
     */
    private static final int PAGE_SIZE = 20;
    private static final int LOCAL_NAME_LIMIT = 60;
    private static final int BANNER_LIMIT = 20;

    /**
     * Created lazily under the class lock in getInstance; the instance methods lock the instance
     * itself.
     */
    private static NameRepository instance;

    /**
     * Shared by all requests; each of the three 10-second limits is separate, and hitting one ends
     * in onFailure and so in a null body.
     */
    private final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(10, TimeUnit.SECONDS)
            .readTimeout(10, TimeUnit.SECONDS)
            .writeTimeout(10, TimeUnit.SECONDS)
            .build();
    private final Gson gson = new Gson();

    /**
     * Set only by remember; it stays null until a non-null context arrives, and each lazy loader
     * checks it before touching assets or preferences.
     */
    private Context appContext;
    /**
     * Keyed by each entry's character field; a later entry with the same character replaces the
     * earlier one.
     */
    private Map<String, JSONObject> dictionary;
    /**
     * Cached bundled names; unlike favourites and user, they are kept when remember sees a new
     * application context.
     */
    private List<NameObject> names;
    private List<NameObject> favorites;
    /**
     * Maps name text to the very object held in favorites; both are replaced together in
     * loadFavorites and changed in step by add and remove.
     */
    private Map<String, NameObject> favoriteIndex;
    private UserInfo userInfo;

    /**
     * Plain fields set from any thread; each callback copies one into a local before its null
     * check, so a listener cleared in between is never called through null.
     */
    private NameDataListener dataListener;
    private NameListListener listener;
    private FeedbackListener feedbackListener;

    private NameRepository() {
    }

    public static synchronized NameRepository getInstance() {
        if (instance == null) {
            instance = new NameRepository();
        }
        return instance;
    }

    public interface NameDataListener {
        void onDictionaryLoaded();

        void onNamesLoaded(List<NameObject> names, boolean more);

        void onNamesFailed();

        void onFavoritesLoaded(List<NameObject> names);

        void onBriefNewsLoaded(List<BriefNewObject> news);

        void onBannersLoaded(List<OItemObject> items);

        void onBannersFailed();
    }

    public interface NameListListener {
        void onNamesLoaded(List<NameObject> names, boolean addMode);

        void onNamesFailed();
    }

    public interface FeedbackListener {
        void onKeyReceived(String secretId, String secretKey, String token);

        void onKeyFailed();

        void onFeedbackSent();

        void onFeedbackFailed();
    }

    public void setDataListener(NameDataListener listener) {
        this.dataListener = listener;
    }

    public void setListener(NameListListener listener) {
        this.listener = listener;
    }

    public void setFeedbackListener(FeedbackListener listener) {
        this.feedbackListener = listener;
    }

    public void onDestroy() {
        // Clears only dataListener; listener and feedbackListener keep receiving until they are
        // replaced.
        dataListener = null;
    }

    public int getPageSize() {
        return PAGE_SIZE;
    }

    public int getLocalNameLimit() {
        return LOCAL_NAME_LIMIT;
    }

    public int getBannerLimit() {
        return BANNER_LIMIT;
    }

    /**
     * Keeps the application context. Favourites and user belong to its storage, so another
     * application (a new process) drops what was read from the old one.
     */
    private synchronized void remember(Context context) {
        // A null context keeps the remembered one, which is how the methods that pass null still
        // reach storage.
        if (context == null) return;
        // Falls back to the given context when it has no application context.
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        // The same application context drops nothing, as with a second activity of this process;
        // the dictionary and names are kept either way, since they come from assets.
        if (app != appContext) {
            appContext = app;
            favorites = null;
            favoriteIndex = null;
            userInfo = null;
        }
    }

    private SharedPreferences prefs() {
        // Needs appContext; the same file holds the favourites JSON and the user JSON.
        return appContext.getSharedPreferences("name_repository", Context.MODE_PRIVATE);
    }

    private String readAsset(String file) throws IOException {
        // try-with-resources closes the asset stream even when reading fails; the whole file is
        // decoded as UTF-8.
        try (BufferedSource in = Okio.buffer(Okio.source(appContext.getAssets().open(file)))) {
            return in.readUtf8();
        }
    }

    // ---------- dictionary ----------

    private synchronized Map<String, JSONObject> dictionary(Context context) {
        remember(context);
        // Loads once; after a read or parse failure dictionary stays null, so every later call
        // tries the asset again and meanwhile gets a new empty map, which makes lookups return
        // null.
        if (dictionary == null && appContext != null) {
            try {
                JSONArray arr = new JSONArray(readAsset("dictionary.json"));
                Map<String, JSONObject> map = new HashMap<>();
                for (int i = 0; i < arr.length(); i++) {
                    JSONObject jo = arr.getJSONObject(i);
                    map.put(jo.getString("character"), jo);
                }
                dictionary = map;
            } catch (IOException | JSONException e) {
                Log.e(TAG, "dictionary", e);
            }
        }
        return dictionary != null ? dictionary : new HashMap<String, JSONObject>();
    }

    public void loadDictionaryInBackground(final Context context) {
        new Thread() {
            @Override
            public void run() {
                dictionary(context);
                NameDataListener l = dataListener;
                // Fires on this new thread even when loading failed, so it only means the attempt
                // is over.
                if (l != null) l.onDictionaryLoaded();
            }
        }.start();
    }

    public WordObject findWord(Context context, String character) {
        JSONObject jo = dictionary(context).get(character);
        if (jo == null) return null;
        // The entry goes back to text for WordObject.fromJSON, and wx is then set from the entry,
        // null when the key is absent.
        WordObject word = WordObject.fromJSON(jo.toString());
        word.wx = jo.optString("wx", null);
        return word;
    }

    public String getWuxing(String character) {
        // Passes no context, so until another call has remembered one this answers null for every
        // character.
        JSONObject jo = dictionary(null).get(character);
        return jo == null ? null : jo.optString("wx", null);
    }

    /** 0 when the character is not in the dictionary. */
    public int getStrokeCount(Context context, String character) {
        JSONObject jo = dictionary(context).get(character);
        // A present entry without strokes also gives 0.
        return jo == null ? 0 : jo.optInt("strokes", 0);
    }

    // ---------- bundled names ----------

    private synchronized List<NameObject> names(Context context) {
        remember(context);
        // Same lazy, retry-on-failure pattern as dictionary(), reading names.json instead.
        if (names == null && appContext != null) {
            try {
                names = parseNames(readAsset("names.json"));
            } catch (IOException | JSONException e) {
                Log.e(TAG, "names", e);
            }
        }
        return names != null ? names : new ArrayList<NameObject>();
    }

    private static List<NameObject> parseNames(String json) throws JSONException {
        // A body that is not a JSON array, or holds a non-object element, throws JSONException,
        // which the server callbacks report as failure.
        JSONArray arr = new JSONArray(json);
        List<NameObject> list = new ArrayList<>();
        for (int i = 0; i < arr.length(); i++) {
            list.add(NameObject.fromJSON(arr.getJSONObject(i).toString()));
        }
        return list;
    }

    public void loadLocalNamesInBackground(final Context context) {
        new Thread() {
            @Override
            public void run() {
                List<NameObject> all = names(context);
                // Copies the first slice so the listener cannot change the cached list through a
                // subList view: 12 bundled names give all 12, while 60 give the first 20.
                List<NameObject> page = new ArrayList<>(all.subList(0, Math.min(PAGE_SIZE, all.size())));
                NameDataListener l = dataListener;
                if (l != null) l.onNamesLoaded(page, false);
            }
        }.start();
    }

    /** Distinct values of the names' sources, in order of first appearance; kind 0 book, 1 author, 2 dynasty. */
    private List<String> sourceValues(int kind) {
        // LinkedHashSet drops repeats but keeps first-seen order: books A, B, A across names give
        // [A, B]. Empty or null values are skipped, and any kind other than 0 or 1 reads dynasty.
        Set<String> set = new LinkedHashSet<>();
        // names(null) relies on a remembered context; without one every list is empty.
        for (NameObject n : names(null)) {
            if (n.froms == null) continue;
            for (FromObject f : n.froms) {
                String v = kind == 0 ? f.book : kind == 1 ? f.author : f.dynasty;
                if (!TextUtils.isEmpty(v)) set.add(v);
            }
        }
        return new ArrayList<>(set);
    }

    public List<BookObject> getBooks() {
        List<BookObject> list = new ArrayList<>();
        for (String s : sourceValues(0)) list.add(new BookObject(s));
        return list;
    }

    public List<AuthorObject> getAuthors() {
        List<AuthorObject> list = new ArrayList<>();
        for (String s : sourceValues(1)) list.add(new AuthorObject(s));
        return list;
    }

    public List<DynastyObject> getDynasties() {
        List<DynastyObject> list = new ArrayList<>();
        for (String s : sourceValues(2)) list.add(new DynastyObject(s));
        return list;
    }

    // ---------- server ----------

    private interface Reply {
        /** body is null when the request failed. */
        void done(String body);
    }

    private void get(HttpUrl url, final Reply reply) {
        if (url == null) {
            // A URL that did not build reports failure at once, on the calling thread, unlike the
            // network path.
            reply.done(null);
            return;
        }
        // enqueue runs the Callback on OkHttp's worker threads, so every listener call from a
        // Reply arrives off the main thread.
        client.newCall(new Request.Builder().url(url).get().build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                reply.done(null);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // A non-2xx status yields null just like a network error; the body is read before
                // the response is closed.
                String body = response.isSuccessful() ? response.body().string() : null;
                response.close();
                reply.done(body);
            }
        });
    }

    private static HttpUrl.Builder api(String path) {
        // Null when the joined text is not a valid http or https URL, for example when apiUrlV1
        // has no scheme.
        HttpUrl url = HttpUrl.parse(apiUrlV1 + path);
        return url == null ? null : url.newBuilder();
    }

    private static HttpUrl build(HttpUrl.Builder b) {
        return b == null ? null : b.build();
    }

    public void fetchNamesByPage(Context context, int page) {
        remember(context);
        HttpUrl.Builder b = api("/names");
        // The page number is sent as given; nothing checks that it is positive.
        if (b != null) b.addQueryParameter("page", String.valueOf(page)).addQueryParameter("size", String.valueOf(PAGE_SIZE));
        get(build(b), new Reply() {
            @Override
            public void done(String body) {
                NameDataListener l = dataListener;
                if (l == null) return;
                try {
                    if (body != null) {
                        // Server pages are always reported with more set to true, and an empty
                        // array still counts as success.
                        l.onNamesLoaded(parseNames(body), true);
                        return;
                    }
                } catch (JSONException e) {
                    Log.e(TAG, "names page", e);
                }
                l.onNamesFailed();
            }
        });
    }

    /**
     * Results go to listener, not dataListener; page 1 replaces the shown list and any later page
     * appends, since addMode is page > 1.
     */
    public void searchNames(Context context, boolean highScore, String contain, BornDataObject born,
                            int surnameStrokes, String[] books, final int page) {
        remember(context);
        HttpUrl.Builder b = api("/names/search");
        if (b != null) {
            b.addQueryParameter("page", String.valueOf(page))
                    .addQueryParameter("size", String.valueOf(PAGE_SIZE))
                    .addQueryParameter("sort", highScore ? "1" : "0")
                    .addQueryParameter("strokes", String.valueOf(surnameStrokes))
                    .addQueryParameter("uid", getUserInfo().getUid());
            if (!TextUtils.isEmpty(contain)) b.addQueryParameter("contain", contain);
            // Books are joined by commas: {"全唐诗", "诗经"} becomes "全唐诗,诗经".
            if (books != null && books.length > 0) b.addQueryParameter("books", TextUtils.join(",", books));
            // The birth fields and the yongid to chouid values are sent only when born is given.
            if (born != null) {
                b.addQueryParameter("surname", born.firstname)
                        .addQueryParameter("sex", String.valueOf(born.sex))
                        .addQueryParameter("year", String.valueOf(born.year))
                        .addQueryParameter("month", String.valueOf(born.month))
                        .addQueryParameter("day", String.valueOf(born.day))
                        .addQueryParameter("hour", String.valueOf(born.hour))
                        .addQueryParameter("yong", String.valueOf(born.yongid))
                        .addQueryParameter("xi", String.valueOf(born.xiid))
                        .addQueryParameter("xian", String.valueOf(born.xianid))
                        .addQueryParameter("ji", String.valueOf(born.jiid))
                        .addQueryParameter("chou", String.valueOf(born.chouid));
            }
        }
        get(build(b), new Reply() {
            @Override
            public void done(String body) {
                NameListListener l = listener;
                if (l == null) return;
                try {
                    if (body != null) {
                        l.onNamesLoaded(parseNames(body), page > 1);
                        return;
                    }
                } catch (JSONException e) {
                    Log.e(TAG, "search", e);
                }
                l.onNamesFailed();
            }
        });
    }

    public void loadBanners() {
        get(build(api("/banners")), new Reply() {
            @Override
            public void done(String body) {
                NameDataListener l = dataListener;
                if (l == null) return;
                OItemResponse r = null;
                try {
                    // Gson throws JsonSyntaxException, a RuntimeException, on malformed text; it
                    // is logged and treated like a missing body.
                    r = body == null ? null : gson.fromJson(body, OItemResponse.class);
                } catch (RuntimeException e) {
                    Log.e(TAG, "banners", e);
                }
                // Success needs state true and at least one item; imgBitmap is not filled here.
                if (r != null && r.state && r.data != null && r.data.size() > 0) {
                    l.onBannersLoaded(r.data);
                } else {
                    l.onBannersFailed();
                }
            }
        });
    }

    public void loadBriefNews(Context context) {
        remember(context);
        get(build(api("/news/brief")), new Reply() {
            @Override
            public void done(String body) {
                List<BriefNewObject> news = new ArrayList<>();
                try {
                    // A null body parses as an empty array, so the listener always hears back,
                    // with an empty list on failure.
                    JSONArray arr = new JSONArray(body == null ? "[]" : body);
                    for (int i = 0; i < arr.length(); i++) {
                        JSONObject jo = arr.getJSONObject(i);
                        // Items parsed before a malformed one are kept; missing fields become ""
                        // and 0.
                        news.add(new BriefNewObject(jo.optString("user"), jo.optInt("sex"), jo.optString("name")));
                    }
                } catch (JSONException e) {
                    Log.e(TAG, "brief news", e);
                }
                NameDataListener l = dataListener;
                if (l != null) l.onBriefNewsLoaded(news);
            }
        });
    }

    // ---------- favourites ----------

    private synchronized void loadFavorites(Context context) {
        remember(context);
        // Loaded once per remembered application; even unreadable JSON leaves an empty list, so it
        // is not read again.
        if (favorites != null || appContext == null) return;
        List<NameObject> list = new ArrayList<>();
        Map<String, NameObject> index = new HashMap<>();
        try {
            JSONArray arr = new JSONArray(prefs().getString("favorites", "[]"));
            for (int i = 0; i < arr.length(); i++) {
                NameObject n = NameObject.fromJSON(arr.getJSONObject(i).toString());
                // Entries with no name, or with a name already seen, are dropped and the first is
                // kept: stored A, B, A load as A, B.
                if (n != null && n.name != null && !index.containsKey(n.name)) {
                    list.add(n);
                    index.put(n.name, n);
                }
            }
        } catch (JSONException e) {
            Log.e(TAG, "favorites", e);
        }
        favorites = list;
        favoriteIndex = index;
    }

    private boolean storeFavorites() {
        JSONArray arr = new JSONArray();
        for (NameObject n : favorites) arr.put(n.toJSON());
        // commit writes synchronously and reports success; every caller holds the instance lock,
        // so writes do not interleave.
        return prefs().edit().putString("favorites", arr.toString()).commit();
    }

    public void loadFavoritesInBackground(final Context context) {
        new Thread() {
            @Override
            public void run() {
                // Goes through the synchronized getter, so the list handed to the listener is a
                // copy.
                List<NameObject> list = getFavorites(context);
                NameDataListener l = dataListener;
                if (l != null) l.onFavoritesLoaded(list);
            }
        }.start();
    }

    private synchronized List<NameObject> getFavorites(Context context) {
        loadFavorites(context);
        // A copy, so callers can iterate it while favourites change elsewhere.
        return favorites == null ? new ArrayList<NameObject>() : new ArrayList<>(favorites);
    }

    public List<NameObject> getFavorites() {
        return getFavorites(null);
    }

    public synchronized Map<String, NameObject> getFavoriteIndex() {
        loadFavorites(null);
        // Unlike getFavorites this hands out the live map, so later adds and removes show through
        // it.
        return favoriteIndex == null ? new HashMap<String, NameObject>() : favoriteIndex;
    }

    public synchronized boolean addFavorite(Context context, NameObject name) {
        loadFavorites(context);
        // A name already present, matched by name text, is refused with false.
        if (favorites == null || name == null || name.name == null || favoriteIndex.containsKey(name.name)) {
            return false;
        }
        // Newest first: the new name goes to the front.
        favorites.add(0, name);
        favoriteIndex.put(name.name, name);
        if (storeFavorites()) return true;
        // A failed commit undoes both in-memory changes, so memory matches what is stored.
        favorites.remove(0);
        favoriteIndex.remove(name.name);
        return false;
    }

    public synchronized boolean removeFavorite(Context context, NameObject name) {
        loadFavorites(context);
        if (favorites == null || name == null || !favoriteIndex.containsKey(name.name)) {
            return false;
        }
        // The stored entry is found by name, so the argument only needs the same name text; the
        // map removal yields the object to drop from the list.
        favorites.remove(favoriteIndex.remove(name.name));
        return storeFavorites();
    }

    // ---------- user ----------

    private static UserInfo emptyUser() {
        UserInfo user = new UserInfo();
        // An empty uid stands for logged out, as getUserInfo promises.
        user.setUid("");
        return user;
    }

    public synchronized void initUserInfo(Context context) {
        remember(context);
        UserInfo user = null;
        try {
            // Gson gives null for a missing key and throws on malformed text; both end in an empty
            // user.
            user = gson.fromJson(prefs().getString("user", null), UserInfo.class);
        } catch (RuntimeException e) {
            Log.e(TAG, "user", e);
        }
        userInfo = user != null ? user : emptyUser();
    }

    /** Never null; a logged-out user has an empty uid. */
    public synchronized UserInfo getUserInfo() {
        if (userInfo == null) {
            // Before any context is remembered, a fresh empty user is returned each time and
            // nothing is cached.
            if (appContext == null) return emptyUser();
            initUserInfo(null);
        }
        return userInfo;
    }

    public synchronized void saveUserInfo(Context context, UserInfo user) {
        remember(context);
        // A null user is stored as an empty one, so getUserInfo never returns null.
        userInfo = user != null ? user : emptyUser();
        prefs().edit().putString("user", gson.toJson(userInfo)).commit();
    }

    private static void broadcast(Context context, String action) {
        Intent intent = new Intent(action);
        // setPackage limits the broadcast to this app's own receivers.
        intent.setPackage(context.getPackageName());
        context.sendBroadcast(intent);
    }

    public void loginWithWeChat(Activity activity) {
        remember(activity);
        // The answer comes back outside this method; completeWeChatLogin finishes the login with
        // the code it carries.
        IWXAPI api = WXAPIFactory.createWXAPI(activity, WX_APP_ID, true);
        api.registerApp(WX_APP_ID);
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = "jindianname_login";
        api.sendReq(req);
    }

    /** The code WXEntryActivity got from WeChat: exchanged with the server for the user. */
    public void completeWeChatLogin(final Context context, String code) {
        remember(context);
        HttpUrl.Builder b = api("/user/wxlogin");
        if (b != null) b.addQueryParameter("code", code);
        get(build(b), new Reply() {
            @Override
            public void done(String body) {
                try {
                    JSONObject jo = new JSONObject(body == null ? "{}" : body);
                    if (!jo.optBoolean("state") || jo.optJSONObject("data") == null) {
                        Log.e(TAG, "login refused: " + jo.optString("msg"));
                        return;
                    }
                    UserInfo user = gson.fromJson(jo.getJSONObject("data").toString(), UserInfo.class);
                    // Compared before saving, since saving replaces the user that getUserInfo
                    // returns.
                    boolean vipChanged = user.isVip() != getUserInfo().isVip();
                    saveUserInfo(context, user);
                    // The login broadcast goes out on every accepted login, the VIP one only when
                    // VIP status flipped; a refused or failed login sends neither.
                    broadcast(context, "ACTION_LOGIN_STATUS_CHANGE");
                    if (vipChanged) broadcast(context, "ACTION_VIP_STATUS_CHANGE");
                } catch (JSONException | RuntimeException e) {
                    Log.e(TAG, "login", e);
                }
            }
        });
    }

    public void logout(Context context) {
        remember(context);
        // Only the state change holds the lock; both broadcasts go out afterwards every time,
        // whether or not anyone was logged in.
        synchronized (this) {
            userInfo = emptyUser();
            prefs().edit().remove("user").commit();
        }
        broadcast(context, "ACTION_LOGIN_STATUS_CHANGE");
        broadcast(context, "ACTION_VIP_STATUS_CHANGE");
    }

    // ---------- feedback ----------

    public void fetchFeedbackKey(Context context) {
        remember(context);
        HttpUrl.Builder b = api("/feedback/key");
        if (b != null) b.addQueryParameter("uid", getUserInfo().getUid());
        get(build(b), new Reply() {
            @Override
            public void done(String body) {
                FeedbackListener l = feedbackListener;
                if (l == null) return;
                try {
                    JSONObject jo = new JSONObject(body == null ? "{}" : body);
                    JSONObject data = jo.optJSONObject("data");
                    if (jo.optBoolean("state") && data != null) {
                        // All three keys are required; a missing one throws and ends in
                        // onKeyFailed.
                        l.onKeyReceived(data.getString("secretId"), data.getString("secretKey"), data.getString("token"));
                        return;
                    }
                } catch (JSONException e) {
                    Log.e(TAG, "feedback key", e);
                }
                l.onKeyFailed();
            }
        });
    }

    /**
     * Sends text, contact and pictures; with pictures the provider's credentials go along: the
     * secret id, the token and the content signed with the secret key.
     */
    public void submitFeedback(Context context, final SessionCredentialProvider provider,
                               final String content, final String contact, final List<String> imagePaths) {
        remember(context);
        // Runs blocking on its own thread; any exception, including a wrong credentials type or an
        // unreadable picture, ends in onFeedbackFailed.
        new Thread() {
            @Override
            public void run() {
                boolean ok = false;
                try {
                    JSONObject jo = new JSONObject();
                    jo.put("uid", getUserInfo().getUid());
                    jo.put("content", content);
                    jo.put("contact", contact);
                    if (imagePaths != null && imagePaths.size() > 0) {
                        QCloudLifecycleCredentials c = (QCloudLifecycleCredentials) provider.getCredentials();
                        // Pictures need valid session credentials; otherwise the throw skips the
                        // request entirely.
                        if (!c.isValid() || !(c instanceof SessionQCloudCredentials)) {
                            throw new IOException("no valid credentials");
                        }
                        SessionQCloudCredentials s = (SessionQCloudCredentials) c;
                        jo.put("secretId", s.getSecretId());
                        jo.put("token", s.getToken());
                        Mac mac = Mac.getInstance("HmacSHA256");
                        mac.init(new SecretKeySpec(s.getSecretKey().getBytes("UTF-8"), "HmacSHA256"));
                        // The signature is HMAC-SHA256 over the UTF-8 content bytes, keyed with
                        // the UTF-8 secret key and Base64-encoded without line breaks.
                        jo.put("sign", Base64.encodeToString(mac.doFinal(content.getBytes("UTF-8")), Base64.NO_WRAP));
                        JSONArray pictures = new JSONArray();
                        for (String path : imagePaths) {
                            try (BufferedSource in = Okio.buffer(Okio.source(new File(path)))) {
                                // Each picture file is read whole into memory and Base64-encoded
                                // into the JSON body.
                                pictures.put(Base64.encodeToString(in.readByteArray(), Base64.NO_WRAP));
                            }
                        }
                        jo.put("pictures", pictures);
                    }
                    Request request = new Request.Builder().url(apiUrlV1 + "/feedback/submit")
                            .post(RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jo.toString()))
                            .build();
                    Response response = client.newCall(request).execute();
                    try {
                        // Success needs both a 2xx status and state true in the JSON reply.
                        ok = response.isSuccessful() && new JSONObject(response.body().string()).optBoolean("state");
                    } finally {
                        response.close();
                    }
                } catch (Exception e) {
                    Log.e(TAG, "feedback", e);
                }
                // The listener is read after the request, so whichever one is set at the end
                // receives the result.
                FeedbackListener l = feedbackListener;
                if (l == null) return;
                if (ok) l.onFeedbackSent();
                else l.onFeedbackFailed();
            }
        }.start();
    }
}
