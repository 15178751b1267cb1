/*
 * Plots a pressure series as a horizontally scrollable, zoomable chart. setDatas takes values,
 * bounds, average and time labels from DataHandle and works out the vertical scale. onDraw then
 * draws the grid and Y labels, the visible X labels, an average line, a Catmull-Rom curve split
 * into differently colored stretches where it changes direction, and a dot with its value for each
 * visible sample. Drags change moveX and pinches change item_width, which every drawing method
 * reads, so a touch shows only after the invalidate it triggers. drawXText records the first
 * visible sample in startPressure, which onTouchEvent broadcasts as a time, and pinches step a
 * stored interval setting through SharedUtil and broadcast PRESSURE_RESET.
 */
package org.lk.barometer.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import org.lk.barometer.dataio.DataHandle;
import org.lk.barometer.dataio.SharedUtil;
import org.lk.barometer.entity.Pressure;
import org.lk.barometer.utils.Contanst;
import org.lk.barometer.utils.ScreenUtils;

public class LineGraphicView extends View {

    private Context context;
    private int height = 0;
    private int width = 0;
    private List<Float> datas = new ArrayList<Float>();
    private List<String> items = new ArrayList<String>();
    /**
     * Left margin holding the Y labels; onMeasure replaces the 80 with 28 density-scaled pixels.
     */
    private int lift = 80;
    /**
     * Height reserved under the grid for X labels; line_height is the view height minus this.
     */
    private int bottom = 80;
    /**
     * Horizontal pixels between neighbouring samples; a pinch that pushes it below 80 or above 400
     * switches the stored interval and rescales it.
     */
    private int item_width = 100;
    private int item_height;
    private int line_width;
    private int line_height;
    private float maxPres;
    private float minPres;
    /**
     * Total content width in pixels, used as the right scroll limit in onTouchEvent.
     */
    private float show_with = 0;
    /**
     * Records aligned by index with datas and items; drawXText takes startPressure from here.
     */
    private List<Pressure> pressures = new ArrayList<Pressure>();
    private DataHandle dataHandle = new DataHandle();
    private Paint dottedLinePaint;
    private Paint avePaint;
    private float ave;
    private int pointColor = Color.WHITE;
    private int upColor = Color.GREEN;
    private int downColor = Color.RED;
    /**
     * Pressure per grid row, one eighth of the displayed range.
     */
    private float item_value_y;
    private Paint presPaint;
    private Paint linePaint;//描绘线条的画笔
    private Paint textPaint;//描绘文字的画笔
    private Path mPath = new Path();
    /**
     * Control points for the curve, rebuilt on every drawLine call.
     */
    private ArrayList<Point> points = new ArrayList<Point>();
    private Paint paint;
	/**
	 * Persists the interval position that pinch zooming steps through.
	 */
	private SharedUtil sharedUtil;
    public LineGraphicView(Context context)
    {
        this(context, null);
    }

    public LineGraphicView(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    public LineGraphicView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        this.context = context;
        sharedUtil=SharedUtil.newShared(context);
        initPaint();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        height = MeasureSpec.getSize(heightMeasureSpec);
        width = MeasureSpec.getSize(widthMeasureSpec);

        // The Y-axis margin is 28 density units, e.g. 56 px at density 2; item_height is
        // truncated, so the ten rows can end a few pixels above line_height.
        lift = (int) (4*7*ScreenUtils.getDensity(context));
        line_height = height - bottom;
        line_width = width - lift;
        item_height = line_height / 10;
    }

    public void setDatas(List<Pressure> pressures, float maxPre)
    {
        // Sample i is drawn from datas, labelled from items and timed from pressures, so the three
        // lists are read with the same index.
        this.pressures = dataHandle.setData(context, pressures);
        this.maxPres = dataHandle.getMaxPre();
        this.minPres = dataHandle.getMinPre();
        this.datas = dataHandle.getDatas();
        this.items = dataHandle.getItems();
        float value = maxPres - minPres;
        float cen=(maxPres + minPres)/2;
        // A range under 0.4 is widened to exactly 0.4 around its centre so a flat series is not
        // stretched over the whole grid; e.g. max 1012.3 and min 1012.1 become 1012.4 and 1012.0,
        // giving item_value_y 0.05.
        if (value < 0.4) {
            this.maxPres = cen+0.2f;
            this.minPres =cen-0.2f;
        }
        this.ave = dataHandle.getAvePre();
        // E.g. 20 samples, item_width 100 and lift 56 give 19*100 + 56 + 10 = 1966 px.
        this.show_with = (datas.size() - 1) * item_width + lift + 10;
        // Eight steps span the range, so minPres sits on the ninth grid line and maxPres on the
        // first.
        this.item_value_y = (this.maxPres - this.minPres) / 8f;
        invalidate();
    }
    
    /**
     * Returns the scroll position to the first sample; it takes effect on the next draw.
     */
    public void reset(){
    	this.moveX=0;
    }

    public void setPointColor(int color)
    {
        this.pointColor = color;
        if (paint != null)
        {
            paint.setColor(color);
        }
    }
    
    private void initPaint()
    {
        linePaint = new Paint();
        linePaint.setAntiAlias(true);
        linePaint.setColor(Color.BLACK);
        linePaint.setStrokeWidth(3f);
        //设置描绘模式
        linePaint.setStyle(Style.STROKE);
        
        textPaint = new Paint();
        textPaint.setAntiAlias(true);
        textPaint.setColor(Color.BLACK);
        textPaint.setTextSize(ScreenUtils.getDensity(context)*7);

        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(pointColor);
        
        presPaint = new Paint();
        presPaint.setAntiAlias(true);
        presPaint.setStrokeWidth(5f);
        //设置描绘模式
        presPaint.setStyle(Style.STROKE);
        
        avePaint = new Paint();
        avePaint.setAntiAlias(true);
        avePaint.setStrokeWidth(3f);
        avePaint.setColor(Color.BLUE);
        
        dottedLinePaint = new Paint();
        dottedLinePaint.setAntiAlias(true);
        dottedLinePaint.setStrokeWidth(1f);
        dottedLinePaint.setColor(Color.BLACK);
        dottedLinePaint.setPathEffect(new DashPathEffect(new float[] { 30f, 20f }, 0f));
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);
        drawY(canvas);
        drawX(canvas);
        // Scroll is reset when all samples fit; the curve is drawn before the dots so the dots and
        // their values sit on top.
        if (datas != null)
        {
        	if(datas.size()*item_width<line_width){
        		reset();
        	}
            drawXText(canvas);
            drawYText(canvas);
            drawLine(canvas,0);
            drawPoint(canvas);
        }
    }

    private void drawY(Canvas canvas)
    {
        canvas.drawLine(lift, 0, lift, line_height, linePaint);
    }

    private void drawX(Canvas canvas)
    {
        // Ten horizontal lines at item_height spacing; only the bottom one uses the solid paint,
        // the rest use the dashed one.
        for (int i = 0; i < 10; i++)
        {
            if (i == 9)
            {
                canvas.drawLine(lift, item_height * (i + 1), width, item_height * (i + 1), linePaint);
            }
            else
            {
                canvas.drawLine(lift, item_height * (i + 1), width, item_height * (i + 1), dottedLinePaint);
            }
        }
    }
    
    private void drawXText(Canvas canvas)
    {
    	// isStart makes startPressure come only from the first label that passes the visibility
    	// window.
    	boolean isStart = false;
        for (int i = 0; i < datas.size(); i++)
        {
            // An empty label ends the row, so samples after it get no label.
            if (items.get(i).equals(""))
            {
                break;
            }
            // Only labels offset between 35 and line_width-20 are drawn; the first drawn label's
            // pressure is kept in startPressure for the time broadcast in onTouchEvent.
            if(40 - moveX + item_width * i<35){
            	continue;
            }else if(40 - moveX + item_width * i>line_width-20){
            	break;
            }else{
            	if(!isStart){
            		startPressure=pressures.get(i);
            		isStart=true;
            	}
            }
            // Labels sit under the grid, 7 density units below its bottom line.
            canvas.drawText(items.get(i), lift - moveX + item_width * i, item_height * 10+ 7* ScreenUtils.getDensity(context), textPaint);
        }
    }
    
    private void drawYText(Canvas canvas)
    {    	
        // Row i is labelled maxPres - i*item_value_y at y = item_height*(i+1); with maxPres 1012.4
        // and step 0.05 the top line reads 1012.4, the ninth reads 1012.0 (minPres) and the bottom
        // one 1011.95.
        for (int i = 9; i >=0; i--)
        {
            canvas.drawText(Pressure.df.format((maxPres - item_value_y * i)), 8, item_height*(i + 1), textPaint);
        }
    }
    
    /**
     * @param canvas
     * @param type  0 彩色显示  ,1黑色显示
     */
    private void drawLine(Canvas canvas, int type)
    {
    	int x=0,y=0;
    	points.clear();
    	mPath = new Path();
    	for (int i = 0; i < datas.size(); i++)
    	{
    		x=(int) (lift + item_width * i - moveX);
    		// minPres lands one row above line_height; e.g. line_height 500, item_height 50,
    		// minPres 1012.0 and step 0.05 put 1012.2 at 500 - 4*50 - 50 = 250, the same height as
    		// its Y label.
    		y=(int) (line_height - (datas.get(i) - minPres) / item_value_y * item_height - item_height);
    		Point point = new Point(x, y);
    		// The first and last points are added twice so the Catmull-Rom pass, which uses the
    		// outer points only as curvature controls, still passes through every sample; n
    		// samples yield n+2 points.
    		if(i==0){
        		points.add(point);
        	}
        	points.add(point);
        	if(i==datas.size()-1){
        		points.add(point);
        	}
            
        }
    	// The average line uses the same mapping as the samples and is labelled in the Y-label
    	// column.
    	float aveY = line_height - (ave - minPres) / item_value_y * item_height - item_height;
    	canvas.drawText(Pressure.df.format(ave), 8, aveY,textPaint);
    	canvas.drawLine(lift, aveY, width, aveY, avePaint);
    	function_Catmull_Rom(canvas, points, 100,mPath,type);
    }
    
    private void drawPoint(Canvas canvas)
    {
    	float temp=0.0f;
        for (int i = 0; i < datas.size(); i++)
        {
            if (items.get(i).equals(""))
            {
                break;
            }
            // Dots whose shifted x falls outside lift..width are skipped, matching the curve's
            // clipping.
            if(lift + item_width * i - moveX<lift){
            	continue;
            }else if(lift + item_width * i - moveX>width){
            	break;
            }
            // Same mapping as drawLine, written as (v - minPres)/step + 1 rows above line_height,
            // so dots land on the curve's knots.
            temp=line_height - (datas.get(i) - minPres+item_value_y) / item_value_y * item_height;
            canvas.drawCircle(lift + item_width * i - moveX, temp, 10, paint);
            canvas.drawText(Pressure.df.format(datas.get(i)), lift + item_width * i - moveX-10, temp-14,textPaint);
        }
    }
    /**
     * Horizontal scroll in pixels, subtracted from every x and clamped by onTouchEvent to
     * 0..show_with - line_width.
     */
    private float moveX = 0;
    private float oldX;
    private int status = 0;// none=0,drag=1,zoom=2
    /**
     * Finger spread at the previous pinch step; width changes follow the difference from it.
     */
    private float oldDistance=0;
    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        if (datas != null)
        {

            if (event.getAction() == MotionEvent.ACTION_DOWN)
            {
                oldX = event.getX();
                status = 1;
            }
            else if (event.getAction() == MotionEvent.ACTION_MOVE)
            {
                if (status == 1)
                {
                	// Nothing scrolls while all samples fit inside the plot.
                	if(datas.size()*item_width<line_width){
                		return true;
                	}
                    float newX = event.getX(); 
                    // Moving the finger left increases moveX and shifts the chart left; e.g. going
                    // from x=300 to 250 moves it 50 px.
                    float dx = oldX - newX;
                    moveX += dx;
                    oldX = newX;
                }else if (status == 2)
                {
                	if(distance(event) != -1){
                		// A fifth of the spread change is added after truncation: widening by
                		// 104.7 px adds 20 px.
                		item_width = item_width + (int)(distance(event)-oldDistance)/5;
                    	// Below 80 the width restarts at 80 and is multiplied for the next
                    	// interval position (x5, x2, x3, x2 for positions 0 to 3, e.g. 80*5 =
                    	// 400); at any other position it stays 80.
                    	if(item_width<80){
                    		item_width=80;
							if (sharedUtil.getJiangePosition()==0) {
								sharedUtil.setJiange(1);
	                    		item_width=item_width*5;
							}else if (sharedUtil.getJiangePosition()==1) {
								sharedUtil.setJiange(2);
	                    		item_width=item_width*2;
							}else if (sharedUtil.getJiangePosition()==2) {
								sharedUtil.setJiange(3);
	                    		item_width=item_width*3;
							}else if (sharedUtil.getJiangePosition()==3) {
								sharedUtil.setJiange(4);
	                    		item_width=item_width*2;
							}else {
                    			item_width=80;
							}
                    	}else if(item_width>400 ){
							if (sharedUtil.getJiangePosition()==1) {
								sharedUtil.setJiange(0);
								item_width=item_width/5;
							}else if (sharedUtil.getJiangePosition()==2) {
								sharedUtil.setJiange(1);
								item_width=item_width/2;
							}else if (sharedUtil.getJiangePosition()==3) {
								sharedUtil.setJiange(2);
								item_width=item_width/3;
							}else if (sharedUtil.getJiangePosition()==4) {
								sharedUtil.setJiange(3);
								item_width=item_width/2;
							}else{
								item_width=400;
							}
                   		}
                    	// The spread is saved after each step so the next move adds only its own
                    	// change; PRESSURE_RESET is sent on every valid pinch move, even when the
                    	// interval is unchanged.
                    	oldDistance=distance(event);
                    	Intent intent=new Intent();
                        intent.setAction(Contanst.PRESSURE_RESET);
                        context.sendBroadcast(intent);
                	}
                }
            }
            else if (event.getAction() == MotionEvent.ACTION_POINTER_2_DOWN)
        	{
                status=2;
                oldDistance=distance(event);
            }
            else if (event.getAction() == MotionEvent.ACTION_UP)
            {
                status = 0;
            }
            // The upper limit is applied last; e.g. show_with 1966 and line_width 664 allow moveX
            // up to 1302.
            if (moveX < 0)
            {
                moveX = 0;
            }
            if (moveX > show_with - line_width)
            {
                moveX = show_with - line_width;
            }
            // startPressure comes from the previous draw, so the broadcast time is that of the
            // first label visible before this event's redraw.
            if(startPressure!=null){
                Intent intent=new Intent();
                intent.putExtra("time", Pressure.sdf2.format(startPressure.getTime()));
                intent.setAction(Contanst.PRESSURE_RESET_TIME);
                context.sendBroadcast(intent);
            }
            invalidate();
        }
        // Returning true keeps the view receiving the rest of the gesture.
        return true;
    }
    private Pressure startPressure;
    /**
     * Only horizontal spread is measured; if reading the second pointer throws, -1 is returned and
     * the move handler ignores that event.
     */
    private float distance(MotionEvent event){
		try {
			float first = event.getX(0);
			float second = event.getX(1);
			float result = first - second;
			return Math.abs(result);
		} catch (Exception e) {
			e.printStackTrace();
			return -1;
		}
    }
    
    /**
     * Draws uniform Catmull-Rom curves with cha interpolated points per segment, from point[index]
     * to point[index+1] for each index from 1 to size-3; type 0 colors stretches by direction,
     * while type 1 draws everything black.
     */
    public void function_Catmull_Rom(Canvas canvas,  ArrayList<Point> point, int cha, Path path,int type)
    {
    	boolean isStart = false;
    	boolean isUP = false;
    	Point upPoint = new Point();
        // Fewer than four points (a single sample) cannot form a segment, so nothing is drawn.
        if (point.size() < 4)
        {
            return;// 数据太少，无法绘制
        }
        else
        {
            for (int index = 1; index < point.size() - 2; index++)
            {// 第一个点和最后一个点和最后两个点比较特殊，只用于控制曲率，不是实际插值点。
                Point point0 = point.get(index - 1);
                Point point1 = point.get(index);
                Point point2 = point.get(index + 1);
                Point point3 = point.get(index + 2);// 获取相邻四个点的坐标
                for (int i = 1; i <= cha; i++)
                {// t取值0-1，每次加1/cha,计算下一个点的坐标。
                    // t runs from 1/cha to 1 and skips 0, which would repeat the previous
                    // segment's end; at t=1 all terms reduce to point2, e.g. x = 0.5*(2*point2.x).
                    float t = i * (1f / cha);
                    float t0 = t * t;
                    float t1 = t0 * t;// 将三次剥离开来
                    // 使用Catmuu-Rom方法公式计算插值点的坐标
                    Point p = new Point();
                    p.x = (int) (((point2.x - point0.x) * t + (2 * point0.x - 5 * point1.x + 4 * point2.x - point3.x) * t0 + (3 * point1.x - point0.x - 3 * point2.x + point3.x) * t1 + 2 * point1.x) * 0.5);
                    p.y = (int) (((point2.y - point0.y) * t + (2 * point0.y - 5 * point1.y + 4 * point2.y - point3.y) * t0 + (3 * point1.y - point0.y - 3 * point2.y + point3.y) * t1 + 2 * point1.y) * 0.5);
                    // Points left of the axis are skipped; the first point beyond width flushes
                    // the current path and ends the whole curve.
                    if (p.x < lift){
                    	continue;
                    }else if (p.x > width)
                    {
                    	if(type==0){
            				if(isUP){
                                presPaint.setColor(upColor);
            				}else{
                                presPaint.setColor(downColor);
            				}
            			}else{
                            presPaint.setColor(Color.BLACK);
            			}
                        //绘制路径
                        canvas.drawPath(path, presPaint);
                        return;

                    }
                    else
                    {
                    	if (!isStart)
                        {
                        	// The path starts at the first sample when it is right of the axis,
                        	// otherwise at the first interpolated point that is.
                        	if(point.get(0).x<lift){
                        		path.moveTo(p.x,p.y);
                        		upPoint = new Point(p.x,p.y);
                        	}else{
                        		path.moveTo(point.get(0).x,point.get(0).y);
                        		upPoint = new Point(point.get(0).x,point.get(0).y);
                        	}
                            isStart = true;
                           
                        }else{
                        	// isUP flips whenever the on-screen y reverses, and the path built so
                        	// far is drawn before a new one starts at p; stretches built while
                        	// isUP is false are drawn in downColor, those built while it is true
                        	// in upColor.
                        	if(isUP){
                        		if(p.y<upPoint.y){
                        			if(type==0){
                                		presPaint.setColor(upColor);
                        			}else{
                        				presPaint.setColor(Color.BLACK);
                        			}
                        			//绘制路径
                                    canvas.drawPath(path, presPaint);
                                    path = new Path();
                        			path.moveTo(p.x,p.y);
                        			isUP = false;
                        		}
                        		path.lineTo(p.x,p.y);
                        	}else{
                        		if(p.y>upPoint.y){
                        			if(type==0){
                                		presPaint.setColor(downColor);
                        			}else{
                        				presPaint.setColor(Color.BLACK);
                        			}
                        			//绘制路径
                                    canvas.drawPath(path, presPaint);
                                    path = new Path();
                        			path.moveTo(p.x,p.y);
                        			isUP = true;
                        		}
                        		path.lineTo(p.x,p.y);
                        	}
                        	// upPoint holds the previous drawn point for the next direction test.
                        	upPoint = new Point(p.x,p.y);
                        }
                    }
                   
                }
        	}
                        
                // The last stretch is flushed after the final segment, in the color of its isUP
                // state.
                if(type==0){
    				if(isUP){
                        presPaint.setColor(upColor);
    				}else{
                        presPaint.setColor(downColor);
    				}
    			}else{
                    presPaint.setColor(Color.BLACK);
    			}
                canvas.drawPath(path, presPaint);
        }    
    }
}
