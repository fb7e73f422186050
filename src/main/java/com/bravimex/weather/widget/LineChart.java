/*
 * Draws temperature rows as polylines on one shared vertical scale. Every value in every row is
 * parsed as an integer to find a single minimum and maximum. Each row's points sit at the centres
 * of equal-width column slices, joined by white lines, with a dot and a degree label at each
 * point. initData seeds two all-zero rows so the view can draw before setRows supplies real rows,
 * row types and per-column colours.
 */
package com.bravimex.weather.widget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.bravimex.weather.R;
import com.bravimex.weather.application.WeatherApplication;
import com.bravimex.weather.core.service.util.Logger2;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class LineChart extends View {
    // UI
    private int shadowColor;
	private int pointSize;
	private int highTextOffset;
	private int lowTextOffset;
	/**
	 * onDraw recomputes all four of these public fields before reading them, so values written
	 * from outside have no effect on a completed draw.
	 */
	public int currentX = 10;
    public int baselineY = 260;
    public int columnWidth = 55;
    public int unitHeight = 40;
    private List<String[]> rows;  


    private List<Integer> rowTypes;
	/**
	 * Only TYPE_LOW changes drawing, moving labels below their points; every other type puts
	 * labels above.
	 */
	public static int TYPE_NONE = 0;
	public static int TYPE_HIGH = TYPE_NONE + 1;
	public static int TYPE_MIDDLE = TYPE_HIGH + 1;
	public static int TYPE_LOW = TYPE_MIDDLE + 1;
	
	/**
	 * Indexed by column, not by row: entry j colours the dot and label of column j in every row.
	 */
	private ArrayList<Integer> rowColors;
   
    public int defaultWidth = 280 + 100;
    public int defaultHeight = 120 + 120;

    public LineChart(Context context){
        this(context, null);
    }

    public LineChart(Context context, AttributeSet attrs){
        // attrs is passed on here, so XML attributes reach the view.
        this(context, attrs, 0);
    }

    public LineChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, 0);

        initData();

    }

    /**
     * Two placeholder rows of five zeros give the first draw some data. With all values equal,
     * unitHeight is 0 and both rows lie flat on the baseline; the colour list starts empty, so
     * dots and labels stay white.
     */
    public void initData() {
        rows = new ArrayList<String[]>();
        rowTypes = new ArrayList<Integer>();
        rowColors = new ArrayList<Integer>();

    	rows.add(new String[] {"0", "0", "0", "0", "0"});
        rowTypes.add(TYPE_HIGH);
        
        rows.add(new String[] {"0", "0", "0", "0", "0"});
        rowTypes.add(TYPE_LOW);
        
        Resources res = getResources();
        shadowColor = res.getColor(R.color.shadow_color);
        pointSize = res.getDimensionPixelSize(R.dimen.weather_line_chart_point_size);
        highTextOffset = res.getDimensionPixelSize(R.dimen.weather_line_chart_text_high_offset);
        lowTextOffset = res.getDimensionPixelSize(R.dimen.weather_line_chart_text_low_offset);

    }

    /**
     * Replaces the placeholder rows with a caller's rows of integer strings, a TYPE_ value per row
     * and a colour per column, and redraws.
     */
    public void setRows(List<String[]> rows, List<Integer> rowTypes, ArrayList<Integer> rowColors) {
        this.rows = rows;
        this.rowTypes = rowTypes;
        this.rowColors = rowColors;
        invalidate();
    }

    private void setRobotoLightTypeface(Paint paint) {
        try {
            WeatherApplication app = WeatherApplication.getInstance();
            if(app != null) {
                paint.setTypeface(app.getTypeface());
            }
        } catch (Exception e) {
            Logger2.warn("LineChart", "setRobotoLightTypeface : " + e.toString());
        }
    }

    @Override
    protected void onDraw(Canvas canvas){
        super.onDraw(canvas);
        
        int left = this.getLeft();
        int top = this.getTop();
        int right = this.getRight();
        int bottom = this.getBottom();
        
        final int layoutDirection;
        layoutDirection = TextUtils.getLayoutDirectionFromLocale(Locale.getDefault());
        Context mContext = getContext();
        String unitDeg = mContext.getString(R.string.unit_degree);
     	
        Logger2.verbose("LineChart", "left = "+left+"; top = "+top+"; right = "+right+"; bottom = "+bottom);
        int chartheight = bottom - top;
        int chartwidth = right - left;
        Logger2.verbose("LineChart", "height = "+chartheight+"; width = "+chartwidth);

        // A zero size or no rows draws nothing; any value that is not an integer string makes
        // Integer.parseInt throw NumberFormatException.
        if (chartheight <= 0 || chartwidth <= 0 || rows == null || rows.size() <= 0) {
            return;
        }

        int rowCnt = rows.size();
        int maxTemp = 0;
        int minTemp = 0;
        
        // Seeding with the first value instead of 0 lets an all-positive or all-negative data set
        // find its true minimum or maximum.
        if(rowCnt > 0 && rows.get(0).length > 0) {
        	int temp = Integer.parseInt(rows.get(0)[0]);
        	maxTemp = temp;
        	minTemp = temp;
        }
        
        for(int i=0; i<rowCnt; i++) {
        	String[] cols = rows.get(i);
        	for(String col : cols) {
        		int temp = Integer.parseInt(col);
        		if(temp > maxTemp) {
        			maxTemp = temp;
        		}
        		if (temp < minTemp) {
        			minTemp = temp;
        		}
        	}
        }
        
        // A sixth of the height stays free above the top point and below the bottom point, and
        // integer division of the rest gives pixels per degree. At 240 px with values from 12 to
        // 20, itemHeight is 40, unitHeight is 160 / 8 = 20 and baselineY is 200, so 20 degrees
        // lands at y 40.
        int itemHeight = chartheight/6;
        if (maxTemp - minTemp > 0) {
            unitHeight = (chartheight - itemHeight*2)/(maxTemp - minTemp);
        } else {
            	unitHeight = 0;
        }

        Logger2.verbose("LineChart", "high = "+maxTemp+"; low = "+minTemp);
        
        // linePaint draws the connecting lines and stays white; paint outlines the dots and, like
        // textPaint, takes the column colours.
        Paint linePaint = new Paint();
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setAntiAlias(true);
        linePaint.setColor(Color.WHITE);
        linePaint.setStrokeWidth(3.0f);
        
        Paint paint = new Paint();
        paint.setStyle(Paint.Style.STROKE);
        paint.setAntiAlias(true);
        paint.setColor(Color.WHITE);
        paint.setStrokeWidth(7.0f);
        
        Paint textPaint = new Paint();
        textPaint.setStyle(Paint.Style.STROKE);
        textPaint.setAntiAlias(true);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextSize(getResources().getDimensionPixelSize(R.dimen.weather_line_chart_text_size));
        setRobotoLightTypeface(textPaint);
       
    
        
        for (int ii = 0; ii < rowCnt; ++ii) {
        	String[] curRow = rows.get(ii);
        	
            // Each row needs at least one value, because the width is divided by the column count.
            int colCnt = curRow.length;
            // Each column is centred in an equal slice of the width; currentX is in view-local
            // coordinates, so the points do not depend on the view's position in its parent.
            columnWidth = chartwidth / colCnt;
            currentX = (columnWidth/2);
            baselineY = chartheight - itemHeight;

            // rowTypes needs an entry for every row; low rows push labels down by lowTextOffset,
            // and all other rows raise them by highTextOffset.
            int type = rowTypes.get(ii);
            int textOffset = -highTextOffset;
            if(type == TYPE_LOW) {
            	textOffset = lowTextOffset;
            }
            
            int j = 0;
            for (; j < colCnt - 1; ++j) {
                
                int sx = 0;
                // Right to left, column j takes the mirrored slot. With a 300 px width and five
                // columns, slots are 60 px wide, so column 0 sits at x 30 left to right and x 270
                // right to left.
                if(layoutDirection == View.LAYOUT_DIRECTION_RTL){
                	sx = currentX + (colCnt - 1 - j) * columnWidth;
                }else{
                	sx = currentX + j * (columnWidth);
                }
                int sy = baselineY - (Integer.parseInt(curRow[j]) - minTemp) * unitHeight;
                
                
                int ax = 0;
                if(layoutDirection == View.LAYOUT_DIRECTION_RTL){
                	ax = currentX + (colCnt - 1 - j - 1) * columnWidth;
                }else{
                	ax = currentX + (j + 1) * columnWidth;
                }
                int ay = baselineY - (Integer.parseInt(curRow[j+1]) - minTemp) * unitHeight;
                
                
                // Once the colour list runs out, the last colour set stays on the paints,
                // including into the next row.
                if(rowColors != null && j < rowColors.size()) {
                	textPaint.setColor(rowColors.get(j));
                	paint.setColor(rowColors.get(j));
                }
                
                canvas.drawLine(sx, sy, ax, ay, linePaint);
                 
                canvas.drawCircle(sx, sy, pointSize/2, paint);
                
                canvas.drawText(curRow[j]+unitDeg, sx+textXOffset(curRow[j]), sy+textOffset, textPaint);
            }

            
            // After the loop, j is colCnt - 1, so the last point gets its dot and label but no
            // line, as it has no successor.
            int sx = 0;
            if(layoutDirection == View.LAYOUT_DIRECTION_RTL){
            	sx = currentX + (colCnt - 1 - j) * columnWidth;
            }else{
            	sx = currentX + j * (columnWidth);
            }
            int sy = baselineY - (Integer.parseInt(curRow[j]) - minTemp) * unitHeight;
            if(rowColors != null && j < rowColors.size()) {
            	textPaint.setColor(rowColors.get(j));
            	paint.setColor(rowColors.get(j));
            }
            
            canvas.drawCircle(sx, sy, pointSize/2, paint);
            
            canvas.drawText(curRow[j]+unitDeg, sx+textXOffset(curRow[j]), sy+textOffset, textPaint);
        }
         
    }
    
    /**
     * Shifts a label left of its point by highTextOffset, or by half of that when the text is one
     * character long, so "5" moves half as far as "15" or "-5".
     */
    private int textXOffset(String curRow) {
    	int textXOffset = -highTextOffset;
        if(curRow.length() == 1) {
        	textXOffset = textXOffset/2;
        }
        
        return textXOffset;
    }
    
}
