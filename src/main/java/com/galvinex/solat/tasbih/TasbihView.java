/*
 * Draws 14 copies of one bitmap along an arc of a large circle whose centre sits on the view's
 * right edge, with a gap of empty slots between an upper and a lower group, and turns them as the
 * user drags or taps. Touch events produce an angle offset; setOffset clamps it to the chosen
 * direction and redraws, and onDraw places each copy through positionOnArc. On release or tap, a
 * Handler runnable steps the offset every 10ms, either back to rest or through a full move across
 * the gap. It then plays a tick for a right turn, calls OnTurnListener and clears the touch state.
 * Bitmap loading waits until onDraw has computed the geometry.
 */
package com.galvinex.solat.tasbih;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.galvinex.solat.R;

import common.network.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import unnamed.BitmapUtil;
import unnamed.DisplayUtil;

public final class TasbihView extends View {
    public interface OnTurnListener {
        void onTurn(boolean right);
    }

    public Paint paint;
    private int drawableId;
    private Bitmap bitmap;
    /**
     * With count 12 and empty 5, slot indices run from -1 to 17 and indices 6..10 stay blank, so
     * 14 bitmaps are drawn.
     */
    private final int count = 12;
    private final int empty = 5;
    /**
     * Half the side of the scaled square bitmap; it stays 0 until computeGeometry runs, and
     * loadDrawable and initBitmap wait on that.
     */
    private float bitmapRadius;
    /**
     * computeGeometry overwrites angleFull, anglePerZ, maxMoveAngle and radius with values derived
     * from the view size, in radians and pixels.
     */
    private float angleFull = 100f;
    private float anglePerZ = 4.0f;
    private float maxMoveAngle = 40.0f;
    /**
     * Fraction of the view height left above the arc's top point and below the point where the arc
     * meets the left edge.
     */
    private float padding = 0.24f;
    private float radius = 500f;
    private float centerX;
    private float centerY;
    private final float dragAdjust = 8.0f;
    private boolean soundOn = true;
    private final SoundPool soundPool;
    private int soundId;
    private float vol;
    /**
     * initBitmap proceeds only while this is true; otherwise it keeps retrying.
     */
    private boolean created = true;
    private OnTurnListener listener;

    private float startX;
    private float startY;
    /**
     * 0 until the first non-zero move picks a direction: 1 (dirRight) for a negative angle delta,
     * -1 (dirLeft) for a positive one. It also signs the animation step.
     */
    private int dir;
    private final int dirDefault;
    private final int dirRight;
    private final int dirLeft;
    private boolean touchDown;
    private long startTime;

    /**
     * Current drag angle in radians, as stored by setOffset: at most 0 for a right turn and at
     * least 0 for a left turn.
     */
    private float offsetAngle;

    /**
     * While true, onTouchEvent consumes every event, so a new drag cannot start during an
     * animation.
     */
    private boolean running;
    public RectF dragArea;

    public TasbihView(Context context, AttributeSet attrs) {
        super(context, attrs);

        dirDefault = 0;
        dirRight = 1;
        dirLeft = -1;

        // One stream on the music channel; the tick sound is loaded once here and later played by
        // soundId.
        soundPool = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
        vol = 0.5f;
        soundId = soundPool.load(context, R.raw.tick2, 1);

        paint = new Paint();
        paint.setColor(Color.BLACK);
        paint.setAntiAlias(true);
        paint.setStrokeWidth(DisplayUtil.dpToPx(context, 2));
        paint.setStyle(Paint.Style.STROKE);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (running) return true;

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                startX = event.getX();
                startY = event.getY();
                touchDown = true;
                startTime = System.currentTimeMillis();
                Log.d("NobView", "down");
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                // A move or up with no preceding down is consumed and ignored; this includes one
                // that comes after resetTouch has cleared touchDown.
                if (!touchDown) return true;

                final float offset = angleDelta(startX, startY, event.getX(), event.getY());
                // The direction is fixed by the first move with a non-negligible delta and kept
                // until resetTouch. Dragging back past the start therefore clamps to 0 in
                // setOffset instead of switching direction.
                if (dir == dirDefault && Math.abs(offset) > 0.00001f) {
                    dir = offset < 0 ? dirRight : dirLeft;
                }
                Log.d("NobView","offset: " + offset + ", dir: " + dir);
                setOffset(offset);
                break;
            }
            case MotionEvent.ACTION_UP: {
                if (!touchDown) return true;

                // A gesture that never set a direction counts as a tap.
                if (dir != dirDefault) {
                    Log.d("NobView","up");
                    final float offset = angleDelta(startX, startY, event.getX(), event.getY());

                    release(offset);
                } else {
                    Log.d("NobView","tap");
                   animateTap();
                }
                break;
            }
        }

        return true;
    }

    /**
     * A tap plays a full right turn from rest: sign -1 drives the offset from 0 down to
     * -maxMoveAngle.
     */
    private void animateTap() {
        dir = dirRight;
        running = true;
        animateRelease(0, -1);
    }

    /**
     * Animates only when the final delta agrees with the chosen direction; a release on the other
     * side of the start resets at once. Past half of maxMoveAngle the turn is completed (sign -1),
     * otherwise it springs back (sign 1). For example, with maxMoveAngle 0.54 rad, a right drag
     * ending at -0.3 is beyond -0.27 and completes.
     */
    private void release(float offset) {
        if (offset != Float.NaN
                && (dir != dirRight || !(offset > 0))
                && (dir != dirLeft || !(offset < 0))
                && dir != dirDefault) {
            running = true;
            int sign = 1;
            if (dir == dirRight && offset < -maxMoveAngle / 2) {
                sign = -1;
            } else if (dir == dirLeft && offset > maxMoveAngle / 2) {
                sign = -1;
            }


            Log.d("NobView", "release " + offset + ", " + sign + ", " + dir);

            animateRelease(offset, sign);
            return;
        }
        resetTouch();
    }

    /**
     * Each tick draws ref[0], then moves it by maxMoveAngle/10 in direction dir*sign, so a full
     * turn from 0 takes about ten ticks. The Handler binds to the calling thread's looper, which
     * for touch events is the UI thread.
     */
    private void animateRelease(float offset, final int sign) {
        Log.d("NobView", "animate " + offset + ", " + sign);

        // mutable holder shared with the animation runnable
        final float[] ref = {offset};

        final Handler handler = new Handler();
        Runnable runnable = new Runnable() {
            public void run() {
                Log.d("NobView", "draw after release " + ref[0]);
                setOffset(ref[0]);

                // Completing: for dir 1 the offset falls until it reaches -maxMoveAngle, and for
                // dir -1 it rises to +maxMoveAngle. Multiplying by dir lets one test cover both.
                if (sign < 0) {
                    if (dir * ref[0] > -maxMoveAngle) {
                        handler.postDelayed(this, 10);
                    } else {
                        if (dir == dirRight && soundOn) {
                            soundPool.play(soundId, vol, vol, 0, 0, 1);
                        }

                        setOffset(dir == dirRight ? -maxMoveAngle : 0);  //这个会校正最终的角度

                        // The listener is told only after the offset is final; finishDrag then
                        // clears dir, so setOffset no longer clamps until a new direction is
                        // chosen.
                        if (listener != null) {
                            listener.onTurn(dir == dirRight);
                        }
                        Log.d("NobView", "reset1");
                        finishDrag(TasbihView.this);
                    }
                } else if (ref[0] < -1.0E-5F) {
                    handler.postDelayed(this, 10);
                } else {
                    setOffset(0.0F);
                    Log.d("NobView", "reset2");
                    finishDrag(TasbihView.this);
                }
                // The step is applied after the checks, so each tick draws the previous value; the
                // final setOffset calls replace any overshoot.
                ref[0] = ref[0] + dir * sign * (maxMoveAngle / 10);
            }
        };
        handler.postDelayed(runnable, 10);
    }

    /**
     * Ends a gesture: re-enables touch, requires a new down before moves count, and clears the
     * direction so the next drag can choose again.
     */
    private void resetTouch() {
        running = false;

        touchDown = false;
        dir = dirDefault;
    }

    private float angleDelta(float x, float y, float x1, float y1) {
        // Angle of each point around the circle's centre, measured from the top.
        double a1 = Math.atan2(getWidth() - x, centerY - y);
        double a2 = Math.atan2(getWidth() - x1, centerY - y1);

        // Returns the change in radians from the first point to the second around the circle
        // centre; moving from the top toward the left is positive. It uses getWidth, which equals
        // centerX after computeGeometry.
        return (float) (a2 - a1);
    }

    /**
     * Maps slot index i to the top-left corner for its bitmap. theta is i*anglePerZ from the top
     * of the circle toward the left, after the offset is clamped to ±maxMoveAngle. The bitmap at
     * the gap's edge on the moving side (index 11 for a right turn, 5 otherwise) moves by the
     * whole offset, and each other one by offset*anglePerZ/maxMoveAngle, a sixth. At
     * -maxMoveAngle, index 11 lands on slot 5 and the rest shift one slot.
     */
    private PointF positionOnArc(int i, float offsetAngle) {
        double theta;
        float angle = offsetAngle > 0 ? Math.min(maxMoveAngle, offsetAngle) : Math.max(-maxMoveAngle, offsetAngle);
        if (dir == dirRight) {
            if (i == count / 2 + empty) {
                theta = anglePerZ * i + angle;
            } else {
                theta = anglePerZ * i + angle * anglePerZ / maxMoveAngle;
            }
        } else {
            if (i == count / 2 - 1) {
                theta = anglePerZ * i + angle;
            } else {
                theta = anglePerZ * i + angle * anglePerZ / maxMoveAngle;
            }

        }

        double dx = radius * Math.sin(theta);
        double dy = radius * Math.cos(theta);

        double cx = getWidth() - dx;
        // Equals centerY minus dy, so theta 0 is the top point at y = height*padding.
        double cy = radius - dy + getHeight() * padding;

        // Subtracting bitmapRadius centres the 2*bitmapRadius square on the arc point.
        cx = cx - bitmapRadius;
        cy = cy - bitmapRadius;

        return new PointF((float) cx, (float) cy);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Log.d("NobView", "onDraw");
        // While no bitmap exists, geometry and the drag rectangle are recomputed on every draw,
        // picking up size changes; after that onDraw no longer recomputes them.
        if (bitmap == null) {
            computeGeometry();
            this.dragArea = getDraggableRect();
        }
        if (canvas != null) {
            drawOutline(canvas);
            drawBitmaps(canvas, offsetAngle);
        }
    }

    public final void setOffset(float value) {
        float offset = value;

        if (Float.isNaN(offset)) {
            Log.d("NobView", "NaN");
            offset = 0.0F;
        }

        // A right turn keeps only values ≤ 0 and a left turn only values ≥ 0; with no direction
        // any value passes.
        if (this.dir == this.dirRight && offset > 0.0F) {
            offset = 0.0F;
        }

        if (this.dir == this.dirLeft && offset < 0.0F) {
            offset = 0.0F;
        }

        this.offsetAngle = offset;
        invalidate();
    }

    public final void drawOutline(Canvas canvas) {
        // Drawn with the 2dp black stroke; the centre lies on the right edge, so only the part
        // inside the view shows.
        RectF rectf = new RectF(this.centerX - this.radius, this.centerY - this.radius, this.centerX + this.radius, this.centerY + this.radius);
        canvas.drawArc(rectf, 0.0F, 360.0F, false, this.paint);
    }

    public final void drawBitmaps(Canvas canvas, float offsetAngle) {
        if (this.bitmap == null)
            return;

        // skip the gap of empty slots in the middle of the arc
        List<Integer> indices = new ArrayList<>();
        for (int index = -1; index <= this.count + this.empty; index++) {
            // Skips 6..10, the five empty slots between index 5 and index 11, leaving 14 bitmaps.
            if (!(index > this.count / 2 - 1 && index <= this.count / 2 + this.empty - 1)) {
                indices.add(index);
            }
        }

        List<PointF> points = new ArrayList<>(indices.size());
        for (int index : indices) {
            points.add(this.positionOnArc(index, offsetAngle));
        }

        for (PointF point : points) {
            canvas.drawBitmap(this.bitmap, point.x, point.y, this.paint);
        }

    }

    /**
     * A box around the rest position of index 11, the first slot after the gap. It extends half of
     * bitmapRadius each side of that centre, plus 8dp (dragAdjust) of padding, and ignores the
     * current offset.
     */
    public final RectF getDraggableRect() {
        float pad = DisplayUtil.dpToPx(getContext(), this.dragAdjust);
        int i = this.count / 2 + this.empty;
        double theta = (double) (this.anglePerZ * i);
        double dx = (double) this.radius * Math.sin(theta);
        double dy = (double) this.radius * Math.cos(theta);
        double cx = (double) this.getWidth() - dx;
        double cy = this.radius - dy + (double) (this.getHeight() * this.padding);
        float left = (float) (cx - this.bitmapRadius / ((float) 2)) - pad;
        float top = (float) (cy - this.bitmapRadius / ((float) 2)) - pad;
        float right = (float) (cx + this.bitmapRadius / ((float) 2)) + pad;
        float bottom = (float) (cy + this.bitmapRadius / ((float) 2)) + pad;
        return new RectF(left, top, right, bottom);
    }

    public final void computeGeometry() {
        // radius must come first, since the centre, angles and bitmap size derive from it. For a
        // 600x1000 view with padding 0.24: radius ≈ 606, angleFull ≈ 1.43 rad, anglePerZ =
        // angleFull/16 ≈ 0.089, maxMoveAngle = 6 slots ≈ 0.54 and bitmapRadius ≈ 27px.
        this.radius = this.computeRadius();
        this.centerX = (float) this.getWidth();
        this.centerY = this.radius + (float) this.getHeight() * this.padding;
        // The angle of the point where the circle meets the left edge, so slot 16 sits there. With
        // d = height*(1-2*padding) > 0, radius is never below width because (width - d)² ≥ 0, so
        // asin gets at most 1.
        this.angleFull = (float) Math.asin(this.centerX / this.radius);
        this.anglePerZ = this.angleFull / (float) (this.count + this.empty - 1);
        this.maxMoveAngle = this.anglePerZ * (float) (this.empty + 1);
        this.bitmapRadius = (float) ((double) this.radius * Math.sin(this.anglePerZ) / ((float) 2));
    }

    /**
     * Radius of the circle centred on the right edge that passes through (width, height*padding)
     * and (0, height*(1-padding)). Half the chord between them over the cosine of its angle equals
     * (w² + d²)/(2d), with d = height*(1-2*padding). For 600x1000 and padding 0.24: d = 520, so
     * radius = 630400/1040 ≈ 606.
     */
    public final float computeRadius() {
        float a = (float) this.getWidth();
        float b = (float) this.getHeight() * this.padding;
        float c = (float) this.getHeight() * (1 - this.padding);
        double theta = Math.atan((double) ((float) this.getWidth() / ((float) this.getHeight() * (1 - 2 * this.padding))));
        double chord = Math.sqrt(Math.pow((double) a + 0, (double) 2) + Math.pow((double) b - (double) c, (double) 2));
        return (float) (chord / (double) ((float) 2) / Math.cos(theta));
    }

    /**
     * Retries every 200ms with the same bitmap until created is true and bitmapRadius is positive.
     * Then it scales the bitmap to a 2*bitmapRadius square and redraws through setOffset(0); a
     * null bitmap only resets the offset.
     */
    public final void initBitmap(final Bitmap bitmap) {
        Log.d("NobView", "initBiamap");
        if (created && !(bitmapRadius <= 0)) {
            Bitmap destination;

            if (bitmap != null && bitmapRadius > 0) {
                destination = BitmapUtil.scaleBitmapSquare(bitmap, (int) (this.bitmapRadius * 2), true);
                this.bitmap = destination;
            }

            setOffset(0F);
        } else {
            new Handler().postDelayed(new Runnable() {
                public final void run() {
                    initBitmap(bitmap);
                }
            }, 200);
        }

    }

    /**
     * Load errors are ignored, leaving any current bitmap in place.
     */
    public final void setImageUrl(String url) {
        ImageLoader.getInstance().loadBitmap(url, (ImageLoader.ImageCallback) (new ImageLoader.ImageCallback() {
            public void onError(String url) {
            }

            public void onLoaded(String url, Bitmap bitmap) {
                initBitmap(bitmap);
            }
        }));
    }


    public final boolean getCreated() {
        return created;
    }

    /**
     * Setting false makes initBitmap keep postponing.
     */
    public final void setCreated(boolean created) {
        this.created = created;
    }

    /**
     * true makes onTouchEvent ignore all input.
     */
    public final void setRunning(boolean running) {
        this.running = running;
    }

    public final Paint getMPaint() {
        return this.paint;
    }

    public final void setMPaint(Paint paint) {
        this.paint = paint;
    }

    public final RectF getMDraggableRect() {
        return this.dragArea;
    }

    public final void setMDraggableRect(RectF dragArea) {
        this.dragArea = dragArea;
    }

    public final int getCOUNT() {
        return this.count;
    }

    public final int getEMPTY() {
        return this.empty;
    }

    public final float getZR() {
        return this.bitmapRadius;
    }

    public final void setZR(float f) {
        this.bitmapRadius = f;
    }

    public final float getANGLE_FULL() {
        return this.angleFull;
    }

    public final void setANGLE_FULL(float f) {
        this.angleFull = f;
    }

    public final float getANGLE_PER_Z() {
        return this.anglePerZ;
    }

    public final void setANGLE_PER_Z(float f) {
        this.anglePerZ = f;
    }

    public final float getMAX_MOVE_ANGLE() {
        return this.maxMoveAngle;
    }

    public final void setMAX_MOVE_ANGLE(float f) {
        this.maxMoveAngle = f;
    }

    public final float getPADDING() {
        return this.padding;
    }

    public final void setPADDING(float f) {
        this.padding = f;
    }

    public final float getR() {
        return this.radius;
    }

    /**
     * Overwritten by computeGeometry on every draw while no bitmap is set.
     */
    public final void setR(float f) {
        this.radius = f;
    }

    public final float getRX() {
        return this.centerX;
    }

    public final void setRX(float f) {
        this.centerX = f;
    }

    public final float getRY() {
        return this.centerY;
    }

    public final void setRY(float f) {
        this.centerY = f;
    }

    public final float getDRAG_ADJUST() {
        return this.dragAdjust;
    }

    public final boolean getSoundOn() {
        return this.soundOn;
    }

    public final void setSoundOn(boolean soundOn) {
        this.soundOn = soundOn;
    }

    public final SoundPool getSoundPool() {
        return this.soundPool;
    }

    public final int getDrawableId() {
        return this.drawableId;
    }

    public final void setDrawableId(int drawableId) {
        this.drawableId = drawableId;
    }

    public final Bitmap getBitmap() {
        return this.bitmap;
    }

    /**
     * Stores the bitmap without scaling it to the slot size; a non-null value also stops onDraw
     * from recomputing geometry.
     */
    public final void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public final int getSoundId() {
        return this.soundId;
    }

    public final void setSoundId(int soundId) {
        this.soundId = soundId;
    }

    public final float getVol() {
        return this.vol;
    }

    public final void setVol(float vol) {
        this.vol = vol;
    }

    public final float getSx() {
        return this.startX;
    }

    public final void setSx(float startX) {
        this.startX = startX;
    }

    public final float getSy() {
        return this.startY;
    }

    public final void setSy(float startY) {
        this.startY = startY;
    }

    public final int getDIR_DEFAULT() {
        return this.dirDefault;
    }

    public final int getDIR_RIGHT() {
        return this.dirRight;
    }

    public final int getDIR_LEFT() {
        return this.dirLeft;
    }

    public final int getDir() {
        return this.dir;
    }

    public final void setDir(int dir) {
        this.dir = dir;
    }

    public final long getStartTime() {
        return this.startTime;
    }

    public final void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public final boolean getTouchDown() {
        return this.touchDown;
    }

    public final void setTouchDown(boolean touchDown) {
        this.touchDown = touchDown;
    }

    public final float getCurrentOffsetAngle() {
        return this.offsetAngle;
    }

    public final void setCurrentOffsetAngle(float offsetAngle) {
        this.offsetAngle = offsetAngle;
    }

    public final OnTurnListener getListener() {
        return this.listener;
    }

    public final void setListener(OnTurnListener listener) {
        this.listener = listener;
    }

    /**
     * Records the resource id and loads it through loadDrawable, which waits for the geometry.
     */
    public final void setBitmap(int id) {
        drawableId = id;
        loadDrawable(id);
    }

    /**
     * Static route used by the animation runnable to clear the gesture state.
     */
    public static final void finishDrag(TasbihView view) {
        view.resetTouch();
    }

    public final void loadDrawable(final int id) {
        // Before the first draw bitmapRadius is 0, so the call retries every 200ms, like
        // initBitmap.
        if (bitmapRadius == 0) {
            new Handler().postDelayed(new Runnable() {
                public final void run() {
                    loadDrawable(id);
                }
            }, 200);
            return;
        }


        // Decoded at full size; initBitmap then scales it to the slot.
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), id);
        initBitmap(bitmap);
    }
}
