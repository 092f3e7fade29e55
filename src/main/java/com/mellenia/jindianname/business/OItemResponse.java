/*
 * Holds a response with a list of items, a message and a state flag, plus a static filter that
 * keeps only the items whose url query suits the current user. getAcceptData reads VIP status from
 * NameRepository and compares gender counts from AppUtils, so its result depends on that shared
 * state at call time.
 */
package com.mellenia.jindianname.business;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.mellenia.jindianname.AppUtils;
import com.mellenia.jindianname.repository.NameRepository;

import java.util.ArrayList;
import java.util.List;

public class OItemResponse {

    private static final String TAG = "OItemResponse";
    public List<OItemObject> data;
    public String msg;
    public boolean state;

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public boolean isState() {
        return state;
    }

    public void setState(boolean state) {
        this.state = state;
    }

    public List<OItemObject> getData() {
        return data;
    }

    public void setData(List<OItemObject> data) {
        this.data = data;
    }

    /**
     * Values compared against the v666 query parameter; 1 matches VIP users and 0 matches non-VIP
     * users.
     */
    static public final int V666_YES = 1 ;
    static private final int V666_NO = 0 ;

    /**
     * Returns null for a null or empty list, otherwise a new list, possibly empty, in input order.
     * Items with an empty url are dropped, and a sex or v666 value that is not an integer makes
     * Integer.valueOf throw NumberFormatException.
     */
    static public List<OItemObject> getAcceptData(Context context, List<OItemObject> list) {
        if (list == null || list.size() == 0) {
            return null;
        }

        boolean isVipUser = NameRepository.getInstance().getUserInfo().isVip() ;
        List<OItemObject> accept = new ArrayList<>();
        for(OItemObject obj : list) {
            String url = obj.url ;
            if (!TextUtils.isEmpty(url)) {
                Uri uri = Uri.parse(url) ;
                String strQuerySex = uri.getQueryParameter("sex") ;
                String strQueryV666 = uri.getQueryParameter("v666") ;
                // With neither parameter the item is kept for every user.
                if (strQuerySex == null && strQueryV666 == null) {
                    accept.add(obj) ;
                } else if (strQuerySex == null && strQueryV666 != null) {
                    // Only v666: the item is kept when it matches the user's VIP status, and any
                    // other number drops it.
                    int v666 = Integer.valueOf(strQueryV666) ;
                    if ((v666 == OItemResponse.V666_YES && isVipUser) ||
                        (v666 == OItemResponse.V666_NO && (!isVipUser))) {
                        accept.add(obj) ;
                    }
                } else if (strQuerySex != null && strQueryV666 == null) {
                    int sex = Integer.valueOf(strQuerySex) ;
                    // sex=1 is kept when countByGender(context, true) is at least
                    // countByGender(context, false), and sex=2 when it is at most; on a tie, such
                    // as 3 and 3, both are kept, and any other sex value is dropped.
                    if (sex == 1 && AppUtils.countByGender(context, true) >= AppUtils.countByGender(context, false)) {
                        accept.add(obj) ;
                    } else if (sex == 2 && AppUtils.countByGender(context, true) <= AppUtils.countByGender(context, false)) {
                        accept.add(obj) ;
                    }
                } else if (strQuerySex != null && strQueryV666 != null) {
                    // With both parameters the v666 check must pass first, then the same sex test
                    // as above decides.
                    int v666 = Integer.valueOf(strQueryV666) ;
                    if (v666 == OItemResponse.V666_YES && isVipUser) {
                        int sex = Integer.valueOf(strQuerySex) ;
                        if (sex == 1 && AppUtils.countByGender(context, true) >= AppUtils.countByGender(context, false)) {
                            accept.add(obj) ;
                        } else if (sex == 2 && AppUtils.countByGender(context, true) <= AppUtils.countByGender(context, false)) {
                            accept.add(obj) ;
                        }
                    } else if (v666 == OItemResponse.V666_NO && (!isVipUser)) {
                        int sex = Integer.valueOf(strQuerySex) ;
                        if (sex == 1 && AppUtils.countByGender(context, true) >= AppUtils.countByGender(context, false)) {
                            accept.add(obj) ;
                        } else if (sex == 2 && AppUtils.countByGender(context, true) <= AppUtils.countByGender(context, false)) {
                            accept.add(obj) ;
                        }
                    }
                }
            }
        }

        return accept ;
    }
}
