/*
 * Builds a row with an image on the left and a title and content text beside it. It inflates a
 * fixed layout into itself and fills the parts from XML attributes at construction. The three view
 * references are looked up once in the constructor, and the setters use them afterwards, so any
 * setter can replace what the XML supplied. The resource-id and String overloads write to the same
 * text views.
 */
package com.bravimex.weather.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bravimex.weather.R;

/**
 * @Description: 更多天气Item，带有左图右文字
 */

public class MoreForecastView extends LinearLayout {

    private static final String TAG = MoreForecastView.class.getName();

    private ImageView mImageView;
    private View mMainLayout;
    private FontTextView mTitleView;
    private FontTextView mContentView;

    public MoreForecastView(Context context) {
        this(context, null);
    }

    public MoreForecastView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }


    /**
     * Constructor implementation.
     * @param context the context object.
     * @param attrs the attribute set.
     * @param defStyleAttr the def style attribute.
     */
    public MoreForecastView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Attributes are read by position in the MoreForecastView styleable: index 0 is the image,
        // 1 the title and 2 the content. Reordering the styleable's attributes would change which
        // value lands where.
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.MoreForecastView, defStyleAttr, 0);
        Drawable drawable = array.getDrawable(0);
        String title = array.getString(1);
        String content = array.getString(2);
        array.recycle();

        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflating with this view as root attaches the layout's views as children. The
        // findViewById calls below search those children, so they must run after this line.
        inflater.inflate(R.layout.include_more_forecast_item, this);
        mMainLayout = findViewById(R.id.main_layout);
        mImageView = (ImageView)findViewById(R.id.image);
        mTitleView = (FontTextView) findViewById(R.id.title);
        mContentView = (FontTextView) findViewById(R.id.content);

        // A missing attribute yields null or an empty string, and then the layout's own image and
        // text are left in place.
        if (null != drawable) {
            mImageView.setImageDrawable(drawable);
        }

        if (!TextUtils.isEmpty(title)) {
            mTitleView.setText(title);
        }

        if (!TextUtils.isEmpty(content)) {
            mContentView.setText(content);
        }
    }

    /**
     * 设置图片
     * @param resId 图片资源id
     */
    public void setDrawable(int resId){
        mImageView.setImageResource(resId);
    }

    /**
     * 设置标题
     * @param resId 标题资源id
     */
    public void setTitle(int resId){
        mTitleView.setText(resId);
    }

    /**
     * 设置内容
     * @param resId 内容字符串资源id
     */
    public void setContent(int resId){
        mContentView.setText(resId);
    }

    /**
     * 设置标题
     * @param title 标题
     */
    public void setTitle(String title){
        mTitleView.setText(title);
    }

    /**
     * 设置内容
     * @param content 内容
     */
    public void setContent(String content){
        mContentView.setText(content);
    }


}
