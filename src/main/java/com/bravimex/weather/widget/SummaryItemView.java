/*
 * Builds a life-index row with an icon, a main text and a secondary text. It inflates a layout and
 * adds it as one child with fixed margins. Initial values come from XML attributes and are stored
 * in fields before the layout exists. The view references found after addView are then used both
 * to apply those values and by the setters, which can replace them at any time.
 * setDetailClickListener gives both text views the same click handler.
 */
package com.bravimex.weather.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bravimex.weather.R;

/**
 * @Description: 生活指数组件
 *
 */

public class SummaryItemView extends LinearLayout {

    private static final String TAG = SummaryItemView.class.getName();

    private Drawable icon;
    private String content;
    private String subContent;

    private ImageView iconView;
    private TextView contentView;
    private TextView subContentView;

    public SummaryItemView(Context context) {
        this(context, null);
    }

    public SummaryItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Constructor implementation.
     * @param context the context object.
     * @param attrs the attribute set.
     * @param defStyleAttr the def style attribute.
     */
    public SummaryItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Values are read by position in the SummaryItemView styleable: index 0 is the icon, 1 the
        // content and 2 the sub content.
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.SummaryItemView, defStyleAttr, 0);
        icon = array.getDrawable(0);
        content = array.getString(1);
        subContent = array.getString(2);
        array.recycle();

        LayoutInflater inflater = LayoutInflater.from(context);
        // The layout is inflated without a parent, so its root's own layout params are not
        // applied, and the params built below take their place.
        View view = inflater.inflate(R.layout.include_life_weather_item, null);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        params.setMargins(getResources().getDimensionPixelSize(R.dimen.weather_summary_item_margin_left),
                getResources().getDimensionPixelSize(R.dimen.weather_summary_item_margin_top),
                getResources().getDimensionPixelSize(R.dimen.weather_summary_item_margin_right),
                getResources().getDimensionPixelSize(R.dimen.weather_summary_item_margin_bottom));

        addView(view, params);
        // These lookups must follow addView, because findViewById only searches views already
        // added to this layout.
        iconView = (ImageView) findViewById(R.id.icon);
        contentView = (TextView) findViewById(R.id.content);
        subContentView = (TextView) findViewById(R.id.sub_content);

        if (null != icon) {
            iconView.setImageDrawable(icon);
        }

        // A null or empty attribute leaves the text from the inflated layout unchanged.
        if (!TextUtils.isEmpty(content)) {
            contentView.setText(content);
        }

        if (!TextUtils.isEmpty(subContent)) {
            subContentView.setText(subContent);
        }
    }

    /**
     * 设置图片
     * @param drawable 图片
     */
    public void setIcon(Drawable drawable) {
        // Passing null clears the icon, unlike the constructor, which skips a null attribute.
        iconView.setImageDrawable(drawable);
    }

    /**
     * 设置内容
     * @param content 字符串内容
     */
    public void setContent(String content){
        contentView.setText(content);
    }

    /**
     * 设置内容
     * @param resId 字符串资源id
     */
    public void setContent(int resId){
        contentView.setText(resId);
    }

    /**
     * 设置子内容
     * @param subContent 子内容
     */
    public void setSubContent(String subContent){
        subContentView.setText(subContent);
    }

    /**
     * 设置子内容
     * @param resId 字符串资源id
     */
    public void setSubContent(int resId){
        subContentView.setText(resId);
    }

    /**
     * 设置详细天气的点击事件监听器
     * @param listener 点击事件监听器
     */
    public void setDetailClickListener(View.OnClickListener listener) {
        // The null checks cover a layout without the content or sub_content ids; then only the
        // views that were found get the listener.
        if (null != contentView) {
            contentView.setOnClickListener(listener);
        }
        if (null != subContentView) {
            subContentView.setOnClickListener(listener);
        }
    }

}
