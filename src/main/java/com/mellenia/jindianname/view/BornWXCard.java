/*
 * Shows how the five wuxing scores (jin, mu, shui, huo, tu) divide up, as two-decimal shares and
 * progress bars, plus element names for the ids xiid, yongid, chouid, jiid and xianid.
 * onFinishInflate creates the WuxingScorer and binds and styles every view. setBornData computes
 * each share of the score total, writes the text, turns the rounded text back into a percentage
 * for each bar, and fills a formatted HTML tip. setBornData needs inflation to have finished,
 * since it uses the views and the scorer set up there.
 */
package com.mellenia.jindianname.view;

import android.content.Context;
import android.text.Html;
import android.util.AttributeSet;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mellenia.jindianname.AppUtils;
import com.mellenia.jindianname.R;
import com.mellenia.jindianname.WuxingScorer;
import com.mellenia.jindianname.table.BornDataObject;

import java.util.Locale;

public class BornWXCard extends RelativeLayout {
	private static String TAG = "BornWXCard";
	private BornDataObject bornData;
	private TextView jinValueView;
	private TextView muValueView;
	private TextView huoValueView;
	private TextView shuiValueView;
	private TextView tuValueView;
	private TextView xyTipsView;
	private TextView xishengValueView;
	private TextView xishengTitleView;
	private TextView yongshenValueView;
	private TextView yongshenTitleView;
	private ProgressBar jinProgress;
	private ProgressBar muProgress;
	private ProgressBar shuiProgress;
	private ProgressBar huoProgress;
	private ProgressBar tuProgress;
	/**
	 * Each score's share of the five-score total from the last setBornData call.
	 */
	private float jinRatio;
	private float muRatio;
	private float shuiRatio;
	private float huoRatio;
	private float tuRatio;
	
    

	/**
	 * Turns element ids into display names; it is created in onFinishInflate, so it is null before
	 * inflation ends.
	 */
	private WuxingScorer elementLookup;

	public BornWXCard(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Lets the card be built with a default style attribute as well as the XML attributes.
	 */
	public BornWXCard(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		elementLookup = new WuxingScorer();

		TextView titleView = (TextView) findViewById(R.id.bwxc_title);
		titleView.setTypeface(AppUtils
				.getTypeface(getContext(), AppUtils.BOLD_FONT));

		TextView jinTitleview = (TextView) findViewById(R.id.bwx_jin_title);
		jinTitleview.setTypeface(AppUtils.getTypeface(getContext(),
				AppUtils.REGULAR_FONT));
		TextView muTitleview = (TextView) findViewById(R.id.bwx_mu_title);
		muTitleview.setTypeface(AppUtils.getTypeface(getContext(),
				AppUtils.REGULAR_FONT));
		TextView shuiTitleview = (TextView) findViewById(R.id.bwx_shui_title);
		shuiTitleview.setTypeface(AppUtils.getTypeface(getContext(),
				AppUtils.REGULAR_FONT));
		TextView tuTitleview = (TextView) findViewById(R.id.bwx_tu_title);
		tuTitleview.setTypeface(AppUtils.getTypeface(getContext(),
				AppUtils.REGULAR_FONT));
		TextView huoTitleview = (TextView) findViewById(R.id.bwx_huo_title);
		huoTitleview.setTypeface(AppUtils.getTypeface(getContext(),
				AppUtils.REGULAR_FONT));

		TextView xyTitleView = (TextView) findViewById(R.id.bwxc_xy_title);
		xyTitleView.setTypeface(AppUtils.getTypeface(getContext(),
				AppUtils.BOLD_FONT));
		
		TextView xyTipsTitleView = (TextView) findViewById(R.id.bwxc_tips);
		xyTipsTitleView.setTypeface(AppUtils.getTypeface(getContext(),
				AppUtils.REGULAR_FONT));
		
		// xyTipsView receives the formatted tip later; xyTipsTitleView above is only styled and
		// never updated.
		xyTipsView = (TextView) findViewById(R.id.bwxc_xy_tips);
		xyTipsView.setTypeface(AppUtils.getTypeface(getContext(),
				AppUtils.REGULAR_FONT));

		jinValueView = (TextView) findViewById(R.id.bwx_jin_value);
		jinValueView.setTypeface(AppUtils.getTypeface(getContext(),
				AppUtils.REGULAR_FONT));
		muValueView = (TextView) findViewById(R.id.bwx_mu_value);
		muValueView.setTypeface(AppUtils.getTypeface(getContext(),
				AppUtils.REGULAR_FONT));
		huoValueView = (TextView) findViewById(R.id.bwx_huo_value);
		huoValueView.setTypeface(AppUtils.getTypeface(getContext(),
				AppUtils.REGULAR_FONT));
		shuiValueView = (TextView) findViewById(R.id.bwx_shui_value);
		shuiValueView.setTypeface(AppUtils.getTypeface(getContext(),
				AppUtils.REGULAR_FONT));
		tuValueView = (TextView) findViewById(R.id.bwx_tu_value);
		tuValueView.setTypeface(AppUtils.getTypeface(getContext(),
				AppUtils.REGULAR_FONT));

		xishengTitleView = (TextView) findViewById(R.id.bwxc_xisheng_title);
		xishengTitleView.setTypeface(AppUtils.getTypeface(getContext(),
				AppUtils.REGULAR_FONT));
		xishengValueView = (TextView) findViewById(R.id.bwxc_xisheng_value);
		xishengValueView.setTypeface(AppUtils.getTypeface(getContext(),
				AppUtils.REGULAR_FONT));

		yongshenTitleView = (TextView) findViewById(R.id.bwxc_yongsheng_title);
		yongshenTitleView.setTypeface(AppUtils.getTypeface(getContext(),
				AppUtils.REGULAR_FONT));
		yongshenValueView = (TextView) findViewById(R.id.bwxc_yongsheng_value);
		yongshenValueView.setTypeface(AppUtils.getTypeface(getContext(),
				AppUtils.REGULAR_FONT));

		jinProgress = (ProgressBar) findViewById(R.id.bwx_jin_progress);
		muProgress = (ProgressBar) findViewById(R.id.bwx_mu_progress);
		shuiProgress = (ProgressBar) findViewById(R.id.bwx_shui_progress);
		huoProgress = (ProgressBar) findViewById(R.id.bwx_huo_progress);
		tuProgress = (ProgressBar) findViewById(R.id.bwx_tu_progress);

	}

	public void setBornData(BornDataObject data) {
		// A null argument returns early and leaves whatever the card showed before.
		if (data == null) {
			return;
		}

		this.bornData = data;
		// Shares are taken against this sum, so together they come to about 1 apart from rounding.
		int total = bornData.jinscore + bornData.muscore + bornData.shuiscore
				+ bornData.tuscore + bornData.huoscore;
		jinRatio = (bornData.jinscore * 1.0f / total);

		muRatio = (bornData.muscore * 1.0f / total);

		shuiRatio = (bornData.shuiscore * 1.0f / total);

		huoRatio = (bornData.huoscore * 1.0f / total);

		tuRatio = (bornData.tuscore * 1.0f / total);

		// 用固定的小数点格式，以便下面能再解析回数字
		String jin = String.format(Locale.US, "%.2f", jinRatio);
		String mu = String.format(Locale.US, "%.2f", muRatio);
		String shui = String.format(Locale.US, "%.2f", shuiRatio);
		String huo = String.format(Locale.US, "%.2f", huoRatio);
		String tu = String.format(Locale.US, "%.2f", tuRatio);

		jinValueView.setText(jin);
		muValueView.setText(mu);
		shuiValueView.setText(shui);
		huoValueView.setText(huo);
		tuValueView.setText(tu);

		// Uses the rounded text, not the raw ratio, so bar and label agree: jin 2 of a total 8
		// gives 0.25, the text "0.25" and progress 25; the int cast drops any fraction.
		int scoreone = (int) (Float.valueOf(jin) * 100);
		jinProgress.setProgress(scoreone);
		int scoretwo = (int) (Float.valueOf(mu) * 100);
		muProgress.setProgress(scoretwo);
		int scorethree = (int) (Float.valueOf(shui) * 100);
		shuiProgress.setProgress(scorethree);
		int scorefour = (int) (Float.valueOf(huo) * 100);
		huoProgress.setProgress(scorefour);
		int scorefive = (int) (Float.valueOf(tu) * 100);
		tuProgress.setProgress(scorefive);

		// xiid and yongid appear twice: in their own value views here and again inside the tips
		// text.
		xishengValueView.setText(elementLookup.getElementName(bornData.xiid));
		yongshenValueView
				.setText(elementLookup.getElementName(bornData.yongid));
		// The five names go to the wx_tips resource as format arguments in the order yongid, xiid,
		// chouid, jiid, xianid, each wrapped in a font tag with a fixed colour; Html.fromHtml
		// turns the tags into coloured spans.
		xyTipsView.setText(Html.fromHtml(String.format(getResources().getString(R.string.wx_tips),
				"<font color=\"#c49b2f\">"+elementLookup.getElementName(bornData.yongid)+"</font>",
				"<font color=\"#c49b2f\">"+elementLookup.getElementName(bornData.xiid)+"</font>",
				"<font color=\"#c49b2f\">"+elementLookup.getElementName(bornData.chouid)+"</font>",
				"<font color=\"#c49b2f\">"+elementLookup.getElementName(bornData.jiid)+"</font>",
				"<font color=\"#c49b2f\">"+elementLookup.getElementName(bornData.xianid)+"</font>")));

	}
}
