/*
 * Shows a birth summary card: sex, the shengxiao text, two birth-time texts and four gan/zhi
 * pairs. onFinishInflate looks up each TextView in the inflated layout and sets the bold font on
 * the title and the regular font on the rest. setBornData then writes the values into those views,
 * so it must be called only after inflation has finished.
 */
package com.mellenia.jindianname.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mellenia.jindianname.AppUtils;
import com.mellenia.jindianname.R;
import com.mellenia.jindianname.table.BornDataObject;

public class BornInfoCard extends RelativeLayout {
	private static String TAG = "BornInfoCard";
	private BornDataObject bornData;
	private TextView titleView;
	private TextView sexTitleView;
	private TextView sxTitleView;
	private TextView ylbornTitleView;
	private TextView nlbornTitleView;
	private TextView baziTitleView;
	private TextView sexValueView;
	private TextView sxValueView;
	private TextView nlbornValueView;
	private TextView ylbornValueView;
	private TextView baziValueView;

	public BornInfoCard(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// findViewById returns null when the layout lacks this id, which would fail at the
		// setTypeface call that follows.
		titleView = (TextView) findViewById(R.id.bic_title);
		titleView.setTypeface(AppUtils.getTypeface(getContext(), AppUtils.BOLD_FONT));

		sexTitleView = (TextView) findViewById(R.id.bic_sex_title);
		sexTitleView.setTypeface(AppUtils.getTypeface(getContext(), AppUtils.REGULAR_FONT));

		sxTitleView = (TextView) findViewById(R.id.bic_sx_title);
		sxTitleView.setTypeface(AppUtils.getTypeface(getContext(), AppUtils.REGULAR_FONT));

		ylbornTitleView = (TextView) findViewById(R.id.bic_ylborn_title);
		ylbornTitleView.setTypeface(AppUtils.getTypeface(getContext(), AppUtils.REGULAR_FONT));

		nlbornTitleView = (TextView) findViewById(R.id.bic_nlborn_title);
		nlbornTitleView.setTypeface(AppUtils.getTypeface(getContext(), AppUtils.REGULAR_FONT));

		baziTitleView = (TextView) findViewById(R.id.bic_bazi_title);
		baziTitleView.setTypeface(AppUtils.getTypeface(getContext(), AppUtils.REGULAR_FONT));

		sexValueView = (TextView) findViewById(R.id.bic_sex_value);
		sexValueView.setTypeface(AppUtils.getTypeface(getContext(), AppUtils.REGULAR_FONT));

		sxValueView = (TextView) findViewById(R.id.bic_sx_value);
		sxValueView.setTypeface(AppUtils.getTypeface(getContext(), AppUtils.REGULAR_FONT));

		nlbornValueView = (TextView) findViewById(R.id.bic_nlborn_value);
		nlbornValueView.setTypeface(AppUtils.getTypeface(getContext(), AppUtils.REGULAR_FONT));

		ylbornValueView = (TextView) findViewById(R.id.bic_ylborn_value);
		ylbornValueView.setTypeface(AppUtils.getTypeface(getContext(), AppUtils.REGULAR_FONT));

		baziValueView = (TextView) findViewById(R.id.bic_bazi_value);
		baziValueView.setTypeface(AppUtils.getTypeface(getContext(), AppUtils.REGULAR_FONT));
		
	}
	
	/**
	 * data must not be null, since its fields are read directly. Every value view is overwritten,
	 * so nothing from an earlier call remains shown.
	 */
	public void setBornData(BornDataObject data){
		this.bornData = data;
		// Only 2 shows 女; any other value, including 0, shows 男.
		if(bornData.sex == 2){
			sexValueView.setText("女");
		}else{
			sexValueView.setText("男");
		}
		sxValueView.setText(bornData.shengxiao);
		ylbornValueView.setText(bornData.getBornTimeText());
		nlbornValueView.setText(bornData.getNongliTimeText());
		// Each gan value sits directly before its zhi value, and the four pairs (nian, yue, ri,
		// shi) are separated by single spaces; a null field appears as the text "null".
		baziValueView.setText(bornData.niangan + bornData.nianzhi + " " + bornData.yuegan + bornData.yuezhi + " " + bornData.rigan + bornData.rizhi + " " + bornData.shigan + bornData.shizhi);
		
	}

}
