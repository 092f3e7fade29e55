/*
 * Banner page view that keeps the item it shows and draws that item's downloaded bitmap into its
 * cover image. The child views are looked up once inflation finishes; the title is set by
 * OperationBanner directly, not here.
 */
package com.mellenia.jindianname.business;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mellenia.jindianname.R;

public class OItemView extends RelativeLayout {

    private ImageView mCoverIV ;
    private TextView mTitleTV ;

    private static final String TAG = "OItemView";
    private OItemObject oItemObject ;

    public OItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public OItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mCoverIV = (ImageView) findViewById(R.id.obi_cover) ;
        mTitleTV = (TextView) findViewById(R.id.obi_title) ;
    }

    public OItemObject getData() {
        return oItemObject ;
    }

    public void setData(OItemObject o) {
        oItemObject = o ;
    }

    /**
     * Stores the item even when its bitmap is null, so getData returns it afterwards; the cover
     * stays unchanged when there is no bitmap or the view was not inflated from XML.
     */
    public void updateUI(OItemObject o) {
        oItemObject = o ;
        if (mCoverIV != null && oItemObject.getImgBitmap() != null) {
            mCoverIV.setImageBitmap(oItemObject.getImgBitmap()) ;
        }
    }
}
