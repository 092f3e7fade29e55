/*
 * Gathers static helpers the screens call directly: cached asset fonts, network, package and phone
 * facts, calendar values and 时辰 labels, name-card texts and 平仄 remarks, and small flags kept in
 * the "app_state" preferences file. The only shared mutable state is the font cache and the splash
 * screen's cached intro answer, and both are guarded by the class lock in the synchronized
 * methods. Stroke counts, VIP status and favourite counts are passed on to the NameRepository
 * singleton. Saving birth data also hands the sex to SMMessageReceiver.
 */
package com.mellenia.jindianname;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.mellenia.jindianname.repository.NameRepository;
import com.mellenia.jindianname.table.BornDataObject;
import com.mellenia.jindianname.table.FromObject;
import com.mellenia.jindianname.table.NameObject;
import com.xiaomi.mipush.sdk.MiPushClient;

import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Static helpers shared by the screens: fonts, device and app facts, dates, texts and the small
 * state kept in SharedPreferences.
 */
public class AppUtils {
    private static final String REGULAR = "fonts/regular.ttf";
    private static final String BOLD = "fonts/bold.ttf";
    private static final String TITLE = "fonts/title.ttf";

    /**
     * Every alias resolves to one of three asset paths, and getTypeface caches by path, so all
     * aliases of one path share a single Typeface instance.
     */
    public static final String FONT_PRIMARY = REGULAR, FONT_TEXT = REGULAR, FONT_REGULAR = REGULAR,
            FONT_SECONDARY = REGULAR, FONT_LABEL = REGULAR, FONT_BODY = REGULAR, REGULAR_FONT = REGULAR,
            DEFAULT_FONT = REGULAR, CONTENT_FONT = REGULAR, LABEL_FONT = REGULAR, TYPEFACE_PATH = REGULAR;
    public static final String FONT_BOLD = BOLD, BOLD_FONT = BOLD, FONT_BUTTON = BOLD, FONT_NUMERIC = BOLD,
            ACCENT_FONT = BOLD;
    public static final String FONT_TITLE = TITLE, FONT_DISPLAY = TITLE, FONT_NAME = TITLE;

    /**
     * The twelve branches in 时辰 order; getHourName only ever indexes it with values 0-11.
     */
    private static final String HOURS = "子丑寅卯辰巳午未申酉戌亥";
    private static final String PREFS = "app_state";

    /**
     * Keyed by asset path, filled lazily and never cleared; guarded by the class lock that
     * getTypeface takes.
     */
    private static final Map<String, Typeface> typefaces = new HashMap<>();
    // The splash screen's intro answer, kept until release() so all its checks agree.
    private static Boolean showIntro;
    /**
     * The application context that showIntro was computed for; a different one forces a fresh read
     * from storage.
     */
    private static Context introApp;

    /** Loads a font from assets once and reuses it. */
    public static synchronized Typeface getTypeface(Context context, String path) {
        Typeface tf = typefaces.get(path);
        if (tf == null) {
            try {
                tf = Typeface.createFromAsset(context.getAssets(), path);
            } catch (RuntimeException e) {
                // The fallback is cached below like a loaded font, so a missing asset is tried
                // once and later calls get Typeface.DEFAULT straight from the map.
                tf = Typeface.DEFAULT;
            }
            typefaces.put(path, tf);
        }
        return tf;
    }

    /** Frees what is held for the splash screen: its intro answer. */
    public static void release(Context context) {
        // Clearing the answer makes the next shouldShowIntro read storage again, and storage then
        // already has intro_shown set, so the answer becomes false.
        showIntro = null;
        introApp = null;
    }

    public static String getChannel(Context context) {
        // A channel already set on ShengApplication.channel wins; only otherwise is the manifest
        // meta-data UMENG_CHANNEL read, giving null when there is no meta-data or no such key.
        if (ShengApplication.channel != null) return ShengApplication.channel;
        try {
            ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            return ai.metaData == null ? null : ai.metaData.getString("UMENG_CHANNEL");
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    private static NetworkInfo activeNetwork(Context context) {
        // Null when the connectivity service is missing or no network is active, which both public
        // checks treat as offline.
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm == null ? null : cm.getActiveNetworkInfo();
    }

    /** Any connection. */
    public static boolean isNetworkAvailable(Context context) {
        NetworkInfo info = activeNetwork(context);
        return info != null && info.isConnected();
    }

    public static boolean isWifiConnected(Context context) {
        NetworkInfo info = activeNetwork(context);
        // A connected non-Wi-Fi network gives false here while isNetworkAvailable gives true.
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    public static int dpToPx(Context context, float dp) {
        // Adding 0.5 before the int cast rounds positive values to the nearest pixel: 3dp at
        // density 2.625 is 7.875, plus 0.5 is 8.375, cast to 8.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public static String getBrandPrefix() {
        return "JINDIAN";
    }

    public static String getCopyright() {
        // The year is read on every call, so the text follows the device clock.
        return "Copyright © " + getCurrentYear() + " 示例工作室";
    }

    public static boolean isAppInstalled(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static int getCurrentYear() {
        return Calendar.getInstance().get(Calendar.YEAR);
    }

    /** Zero-based, as Calendar.MONTH. */
    public static int getCurrentMonth() {
        return Calendar.getInstance().get(Calendar.MONTH);
    }

    public static int getCurrentDay() {
        return Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
    }

    /** One label per hour of the day; the index is the hour 0-23. */
    public static String[] getHourLabels() {
        String[] labels = new String[24];
        for (int h = 0; h < 24; h++) {
            // %02d pads the hour, so hour 5 gives "05点 卯时" (5+1=6, 6/2=3, index 3 is 卯).
            labels[h] = String.format("%02d点 %s时", h, getHourName(h));
        }
        return labels;
    }

    /** The 时辰 branch of an hour: 23 and 0 are 子, 1-2 丑, … 21-22 亥. */
    public static String getHourName(int hour) {
        // Shifting by one before halving pairs each odd hour with the next: 23 gives 24/2=12,
        // which %12 wraps to 0 (子); 0 gives 0; 1 and 2 give 1; 22 gives 11. Hours outside 0-23 are
        // not checked.
        return String.valueOf(HOURS.charAt(((hour + 1) / 2) % 12));
    }

    /** Request time in seconds. */
    public static long getTime() {
        // Integer division truncates, so 1999 ms past a whole second still counts as that earlier
        // second.
        return System.currentTimeMillis() / 1000;
    }

    public static String getMobile(Context context) {
        // Without READ_PHONE_STATE the answer is empty, the same as when no number is known, so
        // callers cannot tell the two apart.
        if (context.checkCallingOrSelfPermission(Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            return "";
        }
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String number = tm == null ? null : tm.getLine1Number();
            return number == null ? "" : number;
        } catch (RuntimeException e) {
            return "";
        }
    }

    /** True when the text is one or more Chinese (Han) characters. */
    public static boolean isChineseChar(String text) {
        if (TextUtils.isEmpty(text)) return false;
        // Walks code points rather than chars, so a Han character outside the Basic Multilingual
        // Plane is tested once and not as two surrogate halves; "张三" is true, "张3" and "张 三" are
        // false.
        for (int i = 0; i < text.length(); ) {
            int cp = text.codePointAt(i);
            if (Character.UnicodeScript.of(cp) != Character.UnicodeScript.HAN) return false;
            i += Character.charCount(cp);
        }
        return true;
    }

    private static String orEmpty(String s) {
        return s == null ? "" : s;
    }

    /** Name card source line, e.g. 《全唐诗》遣兴十首 · 元稹. */
    public static String formatSource(FromObject from) {
        // Null fields become empty so the frame stays: a source with only the book set gives
        // "《全唐诗》 · ".
        return "《" + orEmpty(from.book) + "》" + orEmpty(from.articalTitle) + " · " + orEmpty(from.author);
    }

    /** Detail page source line, e.g. 唐 · 元稹《遣兴十首》 —— 全唐诗. */
    public static String formatFromAuthor(FromObject from) {
        return orEmpty(from.dynasty) + " · " + orEmpty(from.author) + "《" + orEmpty(from.articalTitle) + "》 —— " + orEmpty(from.book);
    }

    private static boolean isPing(int tone) {
        // Tones 1 and 2 count as 平; every other value, including 0 or 5, counts as 仄.
        return tone == 1 || tone == 2;
    }

    /** The 平仄 remark on the whole name; tone2 is ignored for a one-character surname. */
    public static String buildToneNote(boolean twoCharSurname, int tone1, int tone2, int tone3, int tone4) {
        // tone2 is the second surname character, so a one-character surname skips it and the check
        // runs on three tones instead of four.
        int[] tones = twoCharSurname ? new int[]{tone1, tone2, tone3, tone4} : new int[]{tone1, tone3, tone4};
        boolean same = true, alternating = true;
        // Each tone is compared with the first for same and with its neighbour for alternating: a
        // one-character surname with tones 1, 4, 2 gives 平, 仄, 平, so same turns false, alternating
        // stays true, and the note opens with 平仄相间.
        for (int i = 1; i < tones.length; i++) {
            if (isPing(tones[i]) != isPing(tones[0])) same = false;
            if (isPing(tones[i]) == isPing(tones[i - 1])) alternating = false;
        }
        StringBuilder sb = new StringBuilder();
        if (same) {
            sb.append(isPing(tones[0]) ? "全名皆为平声，" : "全名皆为仄声，").append("音调缺少起伏。");
        } else if (alternating) {
            sb.append("平仄相间，读来抑扬顿挫。");
        } else {
            sb.append("平仄有起有伏，读来较为顺口。");
        }
        // Compares raw tone numbers, not 平/仄 classes, so tones 1 and 2 do not count as the same
        // here.
        if (tone3 == tone4) sb.append("名字两字同调，读时略显单调。");
        sb.append(isPing(tone4) ? "末字为平声，收音响亮。" : "末字为仄声，收音沉稳有力。");
        return sb.toString();
    }

    /** Stroke count of a character from the bundled dictionary. */
    public static int getStrokeCount(Context context, String character) {
        // On first use this reads and parses dictionary.json on the calling thread.
        return NameRepository.getInstance().getStrokeCount(context, character);
    }

    private static SharedPreferences prefs(Context context) {
        // Always the application context's file, so every caller shares one preferences instance
        // whatever context it passes.
        return context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /** The search form's birth data; sex is 0 when nothing was saved. */
    public static BornDataObject loadBornData(Context context) {
        SharedPreferences p = prefs(context);
        BornDataObject b = new BornDataObject();
        // Every field falls back to "" or 0 when it is missing, so a never-saved form has year,
        // month, day and hour 0 as well as sex 0.
        b.firstname = p.getString("born_firstname", "");
        b.sex = p.getInt("born_sex", 0);
        b.year = p.getInt("born_year", 0);
        b.month = p.getInt("born_month", 0);
        b.day = p.getInt("born_day", 0);
        b.hour = p.getInt("born_hour", 0);
        return b;
    }

    public static void saveBornData(Context context, BornDataObject b) {
        // apply writes in the background, yet a loadBornData right after still sees the new values
        // through the same in-memory preferences.
        prefs(context).edit().putString("born_firstname", b.firstname).putInt("born_sex", b.sex)
                .putInt("born_year", b.year).putInt("born_month", b.month).putInt("born_day", b.day)
                .putInt("born_hour", b.hour).apply();
        // Runs on every save, even when the sex did not change.
        SMMessageReceiver.updateMiPushTopic(context, b.sex);
    }

    /** True until the intro pages have been shown once; one answer per splash screen. */
    public static synchronized boolean shouldShowIntro(Context context) {
        Context app = context.getApplicationContext();
        // Computed once per application context: the first call reads the flag and stores
        // intro_shown at once, so a later process answers false, while this process keeps
        // answering true until release.
        if (showIntro == null || introApp != app) {
            SharedPreferences p = prefs(context);
            showIntro = !p.getBoolean("intro_shown", false);
            introApp = app;
            if (showIntro) p.edit().putBoolean("intro_shown", true).apply();
        }
        return showIntro;
    }

    public static void markRatingPromptShown(Context context) {
        prefs(context).edit().putLong("rating_shown_at", System.currentTimeMillis()).apply();
    }

    public static void markRatingPromptDone(Context context) {
        prefs(context).edit().putBoolean("rating_done", true).apply();
    }

    /** The rating prompt: never again once done, at most once a day before that. */
    public static boolean isPromoEnabled(Context context) {
        SharedPreferences p = prefs(context);
        // rating_shown_at defaults to 0, so before any prompt the elapsed time is the whole clock
        // and the check passes; after a prompt it passes again only once 86,400,000 ms (24 h) have
        // gone by.
        return !p.getBoolean("rating_done", false)
                && System.currentTimeMillis() - p.getLong("rating_shown_at", 0) > 24 * 60 * 60 * 1000L;
    }

    /** VIP users get no placeholder banner. */
    public static boolean shouldHideBanner(Context context) {
        // getUserInfo never returns null; before the repository has seen a context it returns an
        // empty logged-out user.
        return NameRepository.getInstance().getUserInfo().isVip();
    }

    /** Push is on once the push client has given a reg id. */
    public static boolean isPushEnabled(Context context) {
        // Only saveRegId writes reg_id, and only a non-empty id, so this stays false until the
        // push client has produced one.
        return !TextUtils.isEmpty(prefs(context).getString("reg_id", null));
    }

    public static void saveRegId(Context context) {
        String regId = MiPushClient.getRegId(context);
        if (!TextUtils.isEmpty(regId)) {
            prefs(context).edit().putString("reg_id", regId).apply();
        }
    }

    /** How many favourites are for boys (male) or for girls. */
    public static int countByGender(Context context, boolean male) {
        // The repository hands back a copy, and it stays empty until some earlier call gave the
        // repository a context.
        List<NameObject> favorites = NameRepository.getInstance().getFavorites();
        int count = 0;
        if (favorites != null) {
            for (NameObject name : favorites) {
                // Sex 1 counts as male and 2 as female; any other value, such as 0, is counted in
                // neither.
                if (name.sex == (male ? 1 : 2)) count++;
            }
        }
        return count;
    }
}
