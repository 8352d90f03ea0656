/*
 * Draws a rectangular selection with four round grips into a cached bitmap, and lets the user drag
 * it inside its RelativeLayout parent or resize it from a grip. On a size change, sizes are
 * recomputed and the bitmap is recreated and redrawn; onDraw only copies that bitmap, under a lock
 * it shares with the redraw. Touches reach DragOnTouchListener, which offers each event to the
 * grips first: a grip that claims it resizes the view and switches the rectangle colour, otherwise
 * the view is moved. The offset between finger and view origin is stored on the down event and
 * reused by moveView, whose cast means the parent must be a RelativeLayout.
 */
package com.privenex.taflib.ui.components.hotspot;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.privenex.taflib.Gtaf;
import com.privenex.taflib.helpers.DisplayHelper;
import com.privenex.taflib.helpers.LogHelper;
import com.privenex.taflib.helpers.ViewHelper;

import java.lang.ref.WeakReference;
import java.util.concurrent.CopyOnWriteArrayList;

public class RectSelectorView extends View {
	public String TAG = RectSelectorView.class.getSimpleName();

	private Context mContext; 
	private DragOnTouchListener mDragOnTouchListener;

	private Paint mMainPaint;
	private Paint mRectPaint;
	private Paint mBgPaint;

	private Canvas mBackgroundCanvas;
	private Bitmap background;
	/**
	 * Held by drawBackground and regenerateBackground, so copying the bitmap to the screen and
	 * clearing and redrawing it do not overlap.
	 */
	private Object mDrawMutex = new Object();

	/**
	 * The order top, right, bottom, left is the order in which touches are tested, and the first
	 * grip that accepts an event takes it.
	 */
	CopyOnWriteArrayList<ResizingHandler> mHandlers;

	/**
	 * 25 dp in pixels, used only by getAugmentedRect to grow the window rectangle on each side.
	 */
	int mTouchPadding;
	int mBgColor;
	int mWidth;
	int mHeight;
	int mHandlerLength;
	int mRectStrokeWidth;
	int mGridColor;
	int mActiveGridColor;
	int mNormalGridColor;
	
	/**
	 * Set by a down event that no grip claimed and cleared on up; move events are ignored while it
	 * is false.
	 */
	private volatile boolean mIsMoving = false;
	/**
	 * Offset from the raw touch point to the view's X and Y at the down event, subtracted in
	 * moveView so the view keeps the same point under the finger.
	 */
	private int mStartMovingX;
    private int mStartMovingY;

    public RectSelectorView(Context context) {
        super(context);
        mContext = context;
        init();
    }
    public RectSelectorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        init();
    }
    public RectSelectorView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
        init();
    }

    /**
     * Order matters: loadDefaults must run before the grips are built because they take
     * mGridColor, and the grips must exist before initGraphicTools recolours them.
     */
    void init() {
        mMainPaint = new Paint();
        mBgPaint = new Paint();
        mRectPaint = new Paint();
        mBackgroundCanvas = new Canvas();

        loadDefaults();
        setFocusable(true);
        setClickable(true);

        mTouchPadding = (int)(DisplayHelper.getDensity(mContext) * 25);
        // initSizes replaces this with 15 times the truncated density.
        mHandlerLength = 50; // this will be updated by size after layout is called

        mHandlers = new CopyOnWriteArrayList<>();

        // At construction the view has no size yet, so these bounds are placeholders until
        // initSizes calls updateSideLength.
        mHandlers.add(new ResizingHandler(this, ResizingHandler.POSITION_TOP, mHandlerLength, mGridColor));
        mHandlers.add(new ResizingHandler(this, ResizingHandler.POSITION_RIGHT, mHandlerLength, mGridColor));
        mHandlers.add(new ResizingHandler(this, ResizingHandler.POSITION_BOTTOM, mHandlerLength, mGridColor));
        mHandlers.add(new ResizingHandler(this, ResizingHandler.POSITION_LEFT, mHandlerLength, mGridColor));



        initView();
        initGraphicTools();
	}

    void initView() {
        mDragOnTouchListener = new DragOnTouchListener(this);
        setOnTouchListener(mDragOnTouchListener);
    }

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
        drawBackground(canvas);
	}

    /**
     * Insets the rectangle by half the grip length plus half the stroke, so its edge runs under
     * the grip centres. Example: stroke 2 and grips 30 give pad 16; in a 200x100 view the
     * rectangle runs from (16,16) to (184,84).
     */
    private void drawBase(Canvas c) {
        c.drawColor(mBgColor);
        int pad = (mHandlerLength / 2) + (mRectStrokeWidth / 2);
        mRectPaint.setStrokeWidth(mRectStrokeWidth);
        c.drawRect(pad,pad, mWidth - pad, mHeight - pad, mRectPaint);

        for (ResizingHandler handler : mHandlers) {
            handler.draw(c);
        }
    }


    /**
     * Recycles the old bitmap before creating a new one; a zero width or height returns early, so
     * drawBackground then draws nothing.
     */
    private void initBackground() {
        ViewHelper.recycleBitmap(background);

        if (mWidth == 0 || mHeight == 0) {
            return;
        }

        background = Bitmap
                .createBitmap(mWidth, mHeight, Bitmap.Config.ARGB_8888);
        mBackgroundCanvas = new Canvas(background);
    }


	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        initSizes();
	    initBackground();
        regenerateBackground();
	    invalidate();
	}
	
	/**
	 * Only copies the cached bitmap, so any visual change must go through regenerateBackground to
	 * appear.
	 */
	private void drawBackground(Canvas canvas){
		if(background != null && !background.isRecycled()){
			synchronized (mDrawMutex) {
                canvas.drawBitmap(background, 0, 0, mMainPaint);
			}
		}
		else if(Gtaf.isDebug()){
            LogHelper.log(TAG,"Background not created");
		}
	}
	
	/**
	 * Only stores the colour; it shows up at the next regenerateBackground, that is, the next size
	 * change or grid colour update.
	 */
	public void setBgColor(int color){
		mBgColor = color;
	}


	
	/**
	 * Zeroing the stored offset makes moveView treat x and y as the top-left corner within the
	 * parent, still clamped.
	 */
	public void setPosition(int x, int y) {
        mStartMovingX = 0;
        mStartMovingY = 0;
        moveView(x, y);
    }	
	private void regenerateBackground(){	

		synchronized (mDrawMutex) {
			// Clears the old pixels first; otherwise a colour with alpha drawn again on top of
			// itself would build up.
			mBackgroundCanvas.drawColor(0, PorterDuff.Mode.CLEAR);
			drawBase(mBackgroundCanvas);
		}
	}	
	/**
	 * Changes only the rectangle stroke; the grips keep the colour set in initGraphicTools.
	 */
	private void updateGridColor(int color){
		mGridColor = color;
		mRectPaint.setColor(mGridColor);
		regenerateBackground();
		invalidate();
	}


    private void initGraphicTools(){
        //bkg
        mBgPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        mBgPaint.setDither(true);
        mBgPaint.setStyle(Paint.Style.FILL);
        mBgPaint.setColor(mBgColor);


        //rect
        mRectPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        mRectPaint.setDither(true);
        mRectPaint.setStyle(Paint.Style.STROKE);
        mRectPaint.setColor(mGridColor);


        for (ResizingHandler handler : mHandlers) {
            handler.updateColor(mActiveGridColor);
        }

    }

    private void initSizes(){
        if(Gtaf.isDebug()){
            LogHelper.log("initSizes");
        }
        mWidth = this.getMeasuredWidth();
        mHeight = this.getMeasuredHeight();

        // Density is truncated to whole pixels. Example: density 2.75 gives a stroke of 2 and
        // grips of 30.
        mRectStrokeWidth = (int) DisplayHelper.getDensity(mContext);
        mHandlerLength = mRectStrokeWidth * 15;
        for (ResizingHandler handler : mHandlers) {
            handler.updateSideLength(mHandlerLength);
        }
        invalidate();
    }

	private void loadDefaults(){
		mBgColor = Color.parseColor("#44000000");
		mNormalGridColor = Color.parseColor("#33ffffff");
        mActiveGridColor = Color.parseColor("#ffffff");
		mGridColor = mNormalGridColor;
	}
	/**
     * get the area selected in the view, relative to the window origin
     *
     * @return the bound rectangle
     */
    public Rect getSelectedArea()
    {
        return this.getAbsRect();
    }

    /**
     * Built from layout bounds, which leave out the translation that setX and setY apply during a
     * drag, so this can differ from getPosition.
     */
    public Rect getSelected(){
        return new Rect(this.getLeft(), this.getTop(), this.getRight(), this.getBottom());
    }
    /**
     * Window coordinates of the view's current bounds, translation included.
     */
    public Rect getAbsRect() {
        Point p = ViewHelper.getLocationInWindow(this);
        return new Rect(p.x, p.y, p.x + getWidth(), p.y + getHeight());
    }
    /**
     * Example: a 50x50 view at window (100,200) with density 2 has a padding of 50, giving
     * (50,150,200,300).
     */
    public Rect getAugmentedRect() {
        Rect rect = getAbsRect();
        return new Rect(rect.left-mTouchPadding, rect.top-mTouchPadding,
                rect.right+mTouchPadding, rect.bottom+mTouchPadding);
    }
    public Rect getRect() {
        return new Rect(this.getLeft(), this.getTop(), this.getRight(), this.getBottom());
    }

    @TargetApi(11)
    public Point getPosition() {
        Point p = new Point();
        p.x = (int)getX();
        p.y = (int)getY();
        return p;
    }

    @TargetApi(11)
    private void moveView(int x, int y){
        RelativeLayout container = (RelativeLayout) getParent();
        int containerWidth = container.getWidth();
        int containerHeight = container.getHeight();


        // Keep the offset between the touch point and the view origin, then clamp inside the container.
      	x = Math.round(x - mStartMovingX);
        y = Math.round(y - mStartMovingY);

        if (x < 0)
            x = 0;
        if ((x + this.getWidth()) >= containerWidth) {
            x = containerWidth - this.getWidth();
        }

        if (y < 0)
            y = 0;
        if ((y + this.getHeight()) >= containerHeight) {
            y = containerHeight - this.getHeight();
        }
        setX(x);
        setY(y);
    }


    /**
     * Holds the view weakly; once the view is gone, each event returns false without doing
     * anything.
     */
    private static class DragOnTouchListener implements OnTouchListener{
        WeakReference<RectSelectorView> outerPtr;

        public DragOnTouchListener(RectSelectorView outer) {
            outerPtr = new WeakReference<>(outer);
        }



        @Override
        public boolean onTouch(View view, MotionEvent event) {
            RectSelectorView outer = outerPtr.get();
            if (outer == null) {
                return false;
            }


            RelativeLayout.LayoutParams param;
            int x = (int) event.getRawX();
            int y = (int) event.getRawY();

            // A grip accepts an event inside its bounds or any event while it is already pressed,
            // and then the view-drag branch below is skipped for that event.
            for(ResizingHandler handler : outer.mHandlers){
                if(handler.processTouchEvent(event)){
                    if(event.getAction() == MotionEvent.ACTION_DOWN){
                        if(Gtaf.isDebug()){
                            LogHelper.log("ACTION_DOWN");
                        }
                        outer.updateGridColor(outer.mActiveGridColor);

                    }else if(event.getAction() == MotionEvent.ACTION_UP
                            || event.getAction() == MotionEvent.ACTION_CANCEL){
                        if(Gtaf.isDebug()){
                            LogHelper.log("ACTION_UP or mNormalGridColor");
                        }

                        outer.updateGridColor(outer.mNormalGridColor);
                    }
                    // Every path returns false, so the clickable view's own onTouchEvent also
                    // runs, which keeps the rest of the gesture coming.
                    return false;
                }
            }

            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                param = (RelativeLayout.LayoutParams) outer.getLayoutParams();
                // setX/setY place the view in its parent: keep the offset from its parent position
                outer.mStartMovingX = x - (int) outer.getX();
                outer.mStartMovingY = y - (int) outer.getY();
                outer.mIsMoving = true;
            } else if (event.getAction() == MotionEvent.ACTION_UP) {
                outer.mIsMoving = false;
            } else if (event.getAction() == MotionEvent.ACTION_MOVE ) {
                if (outer.mIsMoving) {
                    outer.moveView(x,y);
                }
            }
            return false;
        }
    };




    /**
     * One round grip centred on a side of the target view, with bounds in the view's local
     * coordinates. It turns drags into a move and resize of the target.
     */
    private static class ResizingHandler {
        public static int POSITION_TOP = 0;
        public static int POSITION_RIGHT = 1;
        public static int POSITION_BOTTOM = 2;
        public static int POSITION_LEFT = 3;

        private int mSideLength;
        int mBgColor;

        private RectF mBounds;
        private Point mDownLocalePos;
        private Point mDownAbsPos;

        private Paint mHandlerPaint;
        private View mTargetView;
        private int mPosition;
        private boolean mIsTouchDown;
        /**
         * Passed to ViewHelper.updateViewSize on each resize step; it keeps the constructor's side
         * length, since updateSideLength does not change it.
         */
        private int mTargetMinSize;

        public ResizingHandler(View targetView, int position, int sideLength, int color) {
            mTargetView = targetView;
            mPosition = position;
            mSideLength = sideLength;
            mBgColor = color;
            mTargetMinSize =  sideLength;

            setup();
        }

        public void setup() {
            mDownLocalePos = new Point();
            mDownAbsPos = new Point();
            measure();

            mHandlerPaint = new Paint();
            mHandlerPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
            mHandlerPaint.setDither(true);
            mHandlerPaint.setStyle(Paint.Style.FILL);
            mHandlerPaint.setColor(mBgColor);
        }


        public void updateColor(int color) {
            mBgColor = color;
            mHandlerPaint.setColor(mBgColor);
        }

        public void updateSideLength(int sideLength) {
            mSideLength = sideLength;
            measure();
        }

        /**
         * Bounds are recomputed only here, from the constructor and from updateSideLength.
         * Example: a 200x100 view with side 30 gives top (85,0,115,30), right (170,35,200,65),
         * bottom (85,70,115,100) and left (0,35,30,65); odd sides lose a pixel to integer halving.
         */
        private void measure() {
            int w = mTargetView.getWidth();
            int h = mTargetView.getHeight();
            int centerWid = w/2;
            int centerHeight = h/2;
            int left = centerWid - mSideLength/2;
            int right = centerWid + mSideLength/2;
            int top = centerHeight - mSideLength/2;
            int bottom = centerHeight + mSideLength/2;

            if (mPosition == POSITION_TOP) {
                mBounds = new RectF(left, 0, right, mSideLength);
            }
            else if (mPosition == POSITION_RIGHT) {
                mBounds = new RectF(w - mSideLength, top, w, bottom);
            }
            else if (mPosition == POSITION_BOTTOM) {
                mBounds = new RectF(left, h - mSideLength, right, h);
            }
            else if (mPosition == POSITION_LEFT) {
                mBounds = new RectF(0, top, mSideLength, bottom);
            }
        }

        private void resize() {

        }

        public void draw(Canvas c) {
            c.drawOval(mBounds, mHandlerPaint);
        }

        @TargetApi(11)
        public boolean processTouchEvent(MotionEvent event) {
            int x = (int)event.getX();
            int y = (int)event.getY();
            int xAbs = (int)event.getRawX();
            int yAbs = (int)event.getRawY();

            if (!mBounds.contains(x, y) && !mIsTouchDown) {
                return false;
            }

            Point viewAbsPos = ViewHelper.getLocationInWindow(mTargetView);
            int xLocale = xAbs - viewAbsPos.x;
            int yLocale = yAbs - viewAbsPos.y;

            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                mDownLocalePos.x = xLocale;
                mDownLocalePos.y = yLocale;

                mDownAbsPos.x = xAbs;
                mDownAbsPos.y = yAbs;

                mIsTouchDown = true;
            }
            // end
            else if (event.getAction() == MotionEvent.ACTION_UP) {
                mIsTouchDown = false;
            }
            // drag
            else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                if (mIsTouchDown) {
                    int deltaX =  xAbs - mDownAbsPos.x;
                    int deltaY = yAbs - mDownAbsPos.y;


                    // The top and left grips move the origin by the delta and change the size by
                    // its negative, so the opposite edge stays put. Example: dragging the top grip
                    // up 10 px gives deltaY -10, so Y drops by 10 and the height changes by +10.
                    // The right and bottom grips change only the size.
                    if (mPosition == POSITION_TOP) {
                        mTargetView.setY(mTargetView.getY() + deltaY);

                        ViewHelper.updateViewSize(mTargetView, 0, -deltaY, mTargetMinSize);
                    }
                    else if (mPosition == POSITION_RIGHT) {
                        ViewHelper.updateViewSize(mTargetView, deltaX, 0, mTargetMinSize);
                    }
                    else if (mPosition == POSITION_BOTTOM) {
                        ViewHelper.updateViewSize(mTargetView, 0, deltaY, mTargetMinSize);
                    }
                    else if (mPosition == POSITION_LEFT) {
                        mTargetView.setX(mTargetView.getX() + deltaX);

                        ViewHelper.updateViewSize(mTargetView, -deltaX, 0, mTargetMinSize);
                    }

                    // Resetting the reference point makes each move apply only the step since the
                    // previous event.
                    mDownAbsPos.x = xAbs;
                    mDownAbsPos.y = yAbs;
                }
            }
            // time out etc.
            else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
                mIsTouchDown = false;
            }
            return true;
        }
    };

}
