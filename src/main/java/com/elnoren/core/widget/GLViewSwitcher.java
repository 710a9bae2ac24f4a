/*
 * Switches between content views with a 3D transition. When a new view is shown, the outgoing and
 * incoming views are captured as bitmaps and bound as textures on the front and back faces of a
 * thin OpenGL cube. The cube is then turned by an Animation on a GLSurfaceView that is added at
 * child index 0, while the content view sits at index 1, where delayed Runnables find it. mFlags
 * holds the running-switch lock, which showNext and showPrevious check and onAnimationEnd clears
 * after shortDelay. It also holds the dynamic-surface, z-order and first-layout bits.
 */
package com.elnoren.core.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.elnoren.core.Res;
import com.elnoren.core.opengl.Animation;
import com.elnoren.core.opengl.GLCube;
import com.elnoren.core.opengl.GLShape;
import com.elnoren.core.opengl.GLShapeRenderer;
import com.elnoren.core.opengl.GLTextureLoader;
import com.elnoren.core.opengl.GLTools;
import com.elnoren.core.opengl.PointF;

import java.nio.FloatBuffer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * 使用OpenGL动画的视图切换器.
 * <p>
 * 使用时,将GLViewSwitcher作为根视图添加即可.切换视图时,不需要向该视图添加视图,只要调用{@link #showNext(View)}或{@link #showPrevious(View)}方法即可.
 * 
 * 
 */
public class GLViewSwitcher extends FrameLayout implements Animation.AnimationListener {


    /**
     * 状态标志
     */
    private volatile int mFlags;

    /**
     * Opaque black fog colour, shared by every instance and set in GLRenderer.configCreated.
     */
    static final FloatBuffer fogColorBfr = GLShape.wrap(new float[] { 0, 0, 0, 1 });

    // 上次显示的View由于在动画过程中已经从该视图中脱离,所以需要保存引用
    private View currentView;

    /**
     * Current render surface. In dynamic mode a new one is added for each switch and removed
     * afterwards; otherwise one surface is created and toggled between VISIBLE and GONE.
     */
    private GLSurfaceView glView;
    private GLShape glShape;
    // 动画
    private Animation nextAnim, previousAnim;
    /**
     * Milliseconds applied to both default animations and to any replacement returned by
     * AnimationConfiger.configAnim; 700 unless the XML attribute or setAnimationDuration changes
     * it.
     */
    private int animationDuration;

    private GLRenderer glRenderer;
    /**
     * Texture sizes recomputed on each changed layout; loadBitmapFromView uses them, and
     * ActivityCube derives its texture coordinates from the same potSize calls, so snapshots and
     * coordinates agree.
     */
    private int texWidth;
    private int texHeight;
    /**
     * Eye translation applied every frame by GLRenderer; its z also positions the linear fog
     * range.
     */
    private PointF originPoint;

    public GLViewSwitcher(Context context) {
        this(context, null);
    }

    public GLViewSwitcher(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GLViewSwitcher(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        originPoint = new PointF(0, 0, -1.26f);

        TypedArray typedArray = context.obtainStyledAttributes(attrs, Res.getResourceDeclareStyleableIntArray(context, "GLViewSwitcher"), defStyle, 0);

        animationDuration = typedArray.getInt(Res.getResourceDeclareStyleableInt(context, "GLViewSwitcher_animationDuration"), ANIMATION_DURATION);

        boolean increase = typedArray.getBoolean(Res.getResourceDeclareStyleableInt(context, "GLViewSwitcher_dynamic"), false);
        if (increase) {
            mFlags |= FLAG_DYNAMIC_CR;
        }

        boolean onTop = typedArray.getBoolean(Res.getResourceDeclareStyleableInt(context, "GLViewSwitcher_zOrderOnTop"), false);
        if (onTop) {
            mFlags |= FLAG_ZORDER_TOP;
        }

        // zdeep becomes the cube's half depth, but only when getGLShape first creates the shape
        // during the first layout, so later changes need a new shape.
        zdeep = typedArray.getFloat(Res.getResourceDeclareStyleableInt(context, "GLViewSwitcher_zdeep"), .04f);

        originPoint.z = typedArray.getFloat(Res.getResourceDeclareStyleableInt(context, "GLViewSwitcher_originZ"), originPoint.z);

        typedArray.recycle();

        // One renderer instance is given to every GLSurfaceView this switcher creates, so each
        // surface draws the same glShape.
        glRenderer = new GLRenderer();

    }

    private GLSurfaceView createGLSurfaceView() {
        GLSurfaceView glsurfaceView;

        // Reuse happens only in non-dynamic mode and only once a surface exists; the first call
        // always creates one.
        if ((mFlags & FLAG_DYNAMIC_CR) == 0 && glView != null) {
            // 非动态创建,复用已存在的GLSurfaceView
            glView.setVisibility(View.VISIBLE);
            glsurfaceView = glView;
        } else {
            glsurfaceView = new GLSurfaceView(getContext());
            // Applied before addView, because only freshly created surfaces get this setting.
            if ((mFlags & FLAG_ZORDER_TOP) == FLAG_ZORDER_TOP) {
                glsurfaceView.setZOrderOnTop(true);
            }
            glsurfaceView.setRenderer(glRenderer);
            FrameLayout.LayoutParams lp = generateDefaultLayoutParams();
            glsurfaceView.setLayoutParams(lp);
            // Index 0 keeps the surface first in draw order and leaves the content view at index 1
            // for the getChildAt(1) lookups.
            addView(glsurfaceView, 0);
        }

        return glsurfaceView;
    }

    private void removeGLSurfaceView() {

        if (glView != null) {
            if ((mFlags & FLAG_DYNAMIC_CR) == 0) {
                // 非动态创建,隐藏渲染视图
                glView.setVisibility(View.GONE);
            } else {
                // removeViewInLayout detaches the surface without requesting a new layout pass.
                removeViewInLayout(glView);
            }
        }

    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {

        super.onLayout(changed, l, t, r, b);

        // One-time setup: shape and animations come from the overridable generate methods unless
        // setters supplied them earlier, and only these instances get the duration and this
        // switcher as listener here.
        if ((mFlags & FLAG_INITIATED) == 0) {
            // 布局初始完成
            mFlags |= FLAG_INITIATED;
            glShape = getGLShape();
            nextAnim = getNextAnimation();
            previousAnim = getPreviousAnimation();
            nextAnim.setDuration(animationDuration);
            // 向前动画
            nextAnim.setAnimationListener(this);
            previousAnim.setDuration(animationDuration);
            // 向后动画
            previousAnim.setAnimationListener(this);
            glRenderer.setGLShape(glShape);
        }

        // The shape receives the real size while the textures use padded sizes, e.g. potSize(480)
        // and potSize(800) for a 480x800 layout.
        if (changed) {
            final int pW = getMeasuredWidth(), pH = getMeasuredHeight();
            glShape.onParentSizeChanged(pW, pH);
            texWidth = GLTools.potSize(pW);
            texHeight = GLTools.potSize(pH);
        }

    }

    /**
     * Subclasses override the three generate methods to change the transition; the getters call
     * them lazily, normally from the first onLayout.
     */
    protected Animation generateNextAnimation() {
        return new RotateAnimation(true);
    }

    protected Animation generatePreviousAnimation() {
        return new RotateAnimation(false);
    }

    protected GLShape generateGLShape() {
        return new ActivityCube(0.5f, 0.5f, zdeep);
    }

    public GLShape getGLShape() {
        if (glShape == null) {
            glShape = generateGLShape();
        }
        return glShape;
    }

    public Animation getNextAnimation() {
        if (nextAnim == null) {
            nextAnim = generateNextAnimation();
        }
        return nextAnim;
    }

    public Animation getPreviousAnimation() {
        if (previousAnim == null) {
            previousAnim = generatePreviousAnimation();
        }
        return previousAnim;
    }

    /**
     * 向前切换到一个视图
     * 
     * @return 是否执行了视图切换
     */
    public boolean showNext(final View decorView) {
        return showNext(decorView, null);
    }

    /**
     * 向前切换到一个视图
     * 
     * @return 是否执行了视图切换
     */
    public boolean showNext(final View decorView, final AnimationConfiger configer) {
        // Refused while FLAG_RUN_ANIMATION is set: from the start of an animated switch until
        // shortDelay after its animation ends, or between readyTransformation and
        // finishTransformation.
        if ((mFlags & FLAG_RUN_ANIMATION) == 0) {
            showView(decorView, true, configer);
            return true;
        }
        return false;
    }

    /**
     * 向后切换到一个视图
     * 
     * @return 是否执行了视图切换
     */
    public boolean showPrevious(final View decorView) {
        return showPrevious(decorView, null);
    }

    /**
     * 向后切换到一个视图
     * 
     * @return 是否执行了视图切换
     */
    public boolean showPrevious(final View decorView, final AnimationConfiger configer) {
        if ((mFlags & FLAG_RUN_ANIMATION) == 0) {
            showView(decorView, false, configer);
            return true;
        }
        return false;
    }

    /**
     * 显示一个视图
     */
    protected void showView(final View decorView, final boolean next, final AnimationConfiger configer) {

        // A null view throws before any state changes.
        if (decorView == null) {
            throw new IllegalArgumentException();
        }

        // 动画
        Animation anim = next ? nextAnim : previousAnim;
        // 恢复动画
        if (anim != null) {
            anim.setStartTime(-1);
        }

        boolean cA = true;

        if (configer != null) {
            // canAnim is asked even for the very first view, but its answer only matters once a
            // previous view exists.
            cA = configer.canAnim(anim, next);
        }

        // 相同的decorView
        boolean cancel = currentView == decorView;

        if (currentView != null) {

            // canAnim returned false: a plain child swap with no GL surface and no lock, so
            // another switch may start at once.
            if (configer != null && !cA) {
                // 不捕捉动画
                currentView.setVisibility(View.GONE);
                removeViewInLayout(currentView);
                if (decorView.getVisibility() != View.VISIBLE) {
                    decorView.setVisibility(View.VISIBLE);
                }
                addView(decorView);
            } else {

                // 首先创建GLSurfaceView
                glView = createGLSurfaceView();

                // 标记动画进行中
                mFlags |= FLAG_RUN_ANIMATION;

                // Re-showing the current view takes no new snapshots, so the cube turns with the
                // textures bound by the previous switch, and the view is not removed afterwards.
                if (!cancel) {

                    // Index 0 holds the outgoing view and index 1 the incoming one; ActivityCube
                    // draws texture slot 0 on Front and slot 1 on Back.
                    Bitmap[] bms = new Bitmap[] { loadBitmapFromView(currentView), loadBitmapFromView(decorView) };

                    // configTexture is an empty hook, called after the snapshots exist and before
                    // they are bound.
                    configTexture(bms, next);

                    // OpenGL绑定数据
                    glShape.bindTexture(bms);
                }

                // 捕捉动画
                if (configer != null) {
                    final Animation optAnim = configer.configAnim(anim, next);
                    if (optAnim != null) {
                        // A replacement animation gets this switcher's duration and listener;
                        // without that listener, onAnimationEnd would not run for it and the lock
                        // would stay set.
                        if (optAnim != anim) {
                            optAnim.setDuration(animationDuration);
                            optAnim.setAnimationListener(this);
                        }
                        anim = optAnim;
                    }
                }

                glShape.clearAnimation();
                glShape.setAnimation(anim);
                // 启动动画
                glShape.startAnimation();

                // 当前view只有在相交换的时候不再被保留
                if (!cancel) {
                    // Uses the fixed SHORT_DELAY, not shortDelay. The incoming view is not
                    // attached yet, so index 1 still holds the outgoing view, which is hidden and
                    // detached while the GL surface covers it.
                    postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            View v = getChildAt(1);
                            if (v != null) {
                                // 隐藏旧的视图
                                v.setVisibility(View.GONE);
                                removeViewInLayout(v);
                            }
                        }
                    }, SHORT_DELAY);
                }
            }
        } else {
            // 第一次load view时,不存在旧的视图,所有不需要恢复
            glView = createGLSurfaceView();
            // First view: no animation. In non-dynamic mode the surface created above is left GONE
            // for reuse; in dynamic mode it is added and removed straight away.
            if (decorView.getVisibility() != View.VISIBLE) {
                decorView.setVisibility(View.VISIBLE);
            }
            addView(decorView);
            removeGLSurfaceView();
        }

        // Set before the animation ends, so onAnimationEnd attaches the incoming view.
        currentView = decorView;
    }

    public void configTexture(Bitmap[] bms, boolean next) {

    }

    public Bitmap loadBitmapFromView(final View view) {
        // Snapshots use the switcher's measured size, drawn into texWidth x texHeight bitmaps.
        final int pW = getMeasuredWidth(), pH = getMeasuredHeight();
        return GLTools.loadBitmapFromView(view, pW, pH, texWidth, texHeight);
    }

    private static final int ANIMATION_DURATION = 700;
    /**
     * SHORT_DELAY times hiding the outgoing view; the settable shortDelay times removing the
     * surface after an animation.
     */
    private static final int SHORT_DELAY = 200;

    // 动画进行状态
    private static final int FLAG_RUN_ANIMATION = 1;

    // 动态创建GLSurfaceView
    private static final int FLAG_DYNAMIC_CR = 1 << 2;
    // 到达渲染顶层
    private static final int FLAG_ZORDER_TOP = 1 << 3;
    // 布局初始完成
    private static final int FLAG_INITIATED = 1 << 4;

    /**
     * Wait between animation end and removing the surface and releasing the lock.
     */
    private int shortDelay = SHORT_DELAY;
    private float zdeep;

    @Override
    public void onAnimationStart(Animation animation) {

    }

    @Override
    public void onAnimationEnd(Animation animation) {

        // 恢复初始值
        animation.setStartOffset(0);
        // Clears settings a configer may have changed, so the next switch with the same instance
        // starts from defaults.
        animation.setReverse(false);

        // 显示当前的View
        post(new Runnable() {

            @Override
            public void run() {
                // 只隐藏了视图,所以有可能已经缓存显示,所以直接设置为可见即可
                currentView.setVisibility(View.VISIBLE);
                // Skips addView when the view is still attached at index 1, as happens after
                // re-showing the same view.
                if (currentView != getChildAt(1)) {
                    addView(currentView);
                }
            }
        });

        // 给予渲染控件初显的机会
        postDelayed(new Runnable() {

            @Override
            public void run() {
                // The lock is released only here, so each switch blocks the next one for the
                // duration plus shortDelay, e.g. 700 + 200 = 900 ms with defaults.
                removeGLSurfaceView();
                mFlags &= ~FLAG_RUN_ANIMATION;
            }
        }, shortDelay);

    }

    public boolean isReadyTransformation() {
        return (mFlags & FLAG_RUN_ANIMATION) == 0;
    }

    /**
     * Manual transition: brings up the GL surface and takes the lock without starting an
     * animation; after SHORT_DELAY the view at index 1 is only hidden, not removed.
     */
    public boolean readyTransformation() {
        if ((mFlags & FLAG_RUN_ANIMATION) == 0) {
            // 开始转换
            glView = createGLSurfaceView();
            mFlags |= FLAG_RUN_ANIMATION;
            postDelayed(new Runnable() {

                @Override
                public void run() {
                    View v = getChildAt(1);
                    if (v != null) {
                        // 隐藏旧的视图
                        v.setVisibility(View.GONE);
                    }
                }
            }, SHORT_DELAY);
            return true;
        }
        return false;
    }

    /**
     * 完成页面转换切换
     */
    public void finishTransformation() {
        // Clears only the lock; it does not hide or remove the GL surface.
        mFlags &= ~FLAG_RUN_ANIMATION;
    }

    /**
     * OpenGL渲染
     * 
     */
    private class GLRenderer extends GLShapeRenderer {

        @Override
        protected void configFrame(GL10 gl) {

            super.configFrame(gl);

            // 将视点移到原点位置
            gl.glTranslatef(originPoint.x, originPoint.y, originPoint.z);
        }

        @Override
        protected void configCreated(GL10 gl, EGLConfig config) {
            super.configCreated(gl, config);

            gl.glFogfv(GL10.GL_FOG_COLOR, fogColorBfr);
            gl.glFogf(GL10.GL_FOG_DENSITY, 1);
            gl.glHint(GL10.GL_FOG_HINT, GL10.GL_DONT_CARE);
            // Linear fog from eye distance -z to -z+1: with the default z of -1.26 it starts at
            // 1.26 and is fully black at 2.26. The density above only affects exponential fog
            // modes, so it has no effect here.
            gl.glFogf(GL10.GL_FOG_START, -originPoint.z);
            gl.glFogf(GL10.GL_FOG_END, -originPoint.z + 1);
            gl.glFogx(GL10.GL_FOG_MODE, GL10.GL_LINEAR);
            gl.glEnable(GL10.GL_FOG);
        }

    }

    public void setGlShape(final GLShape glShape) {
        this.glShape = glShape;
    }

    public void setShortDelay(int t) {
        shortDelay = t;
    }

    /**
     * Only affects a shape created after this call, which normally means before the first layout.
     */
    public void setZdeep(float zdeep) {
        this.zdeep = zdeep;
    }

    public float getZdeep() {
        return zdeep;
    }

    /**
     * Existing animations are updated at once; a replacement from configAnim picks up the value at
     * the next switch.
     */
    public void setAnimationDuration(int aDuration) {
        animationDuration = aDuration;
        if (nextAnim != null) {
            nextAnim.setDuration(animationDuration);
        }
        if (previousAnim != null) {
            previousAnim.setDuration(animationDuration);
        }
        
    }

    public void onPause() {
        // Forwards the host's lifecycle to the current surface only, if one has been created.
        if (glView != null) {
            glView.onPause();
        }
    }

    public void onResume() {
        if (glView != null) {
            glView.onResume();
        }
    }

    /**
     * Set before the first layout, these get duration and listener in onLayout; set after it, they
     * are used as given.
     */
    public void setAnimation(final Animation next, final Animation previous) {
        this.nextAnim = next;
        this.previousAnim = previous;
    }

    public void setOriginPoint(float x, float y, float z) {
        // The fog range is computed from originPoint only in configCreated, so the fog follows a
        // new z only on the next surface creation.
        originPoint.set(x, y, z);
    }

    /**
     * canAnim returning false makes the switch instant; configAnim may return a different
     * animation, which then gets this switcher's duration and listener.
     */
    public static interface AnimationConfiger {
        /**
         * 配置动画
         * 
         * @return 替换使用的动画,为null时使用原动画
         */
        Animation configAnim(Animation anim, boolean next);

        /**
         * 是否执行切换动画
         * 
         * @return true可以,false不可以
         */
        boolean canAnim(Animation anim, boolean next);

    }

    /**
     * Thin slab with half extents 0.5, 0.5 and zdeep. Its front and back faces carry the two
     * snapshots, and its left and right edges get per-vertex colours. Top and bottom fall to the
     * default branch of onDrawPlane and are never drawn.
     */
    public static class ActivityCube extends GLCube {


        /**
         * 纹理坐标
         */
        private FloatBuffer[] textureCoordsBuff;

        /**
         * 颜色缓存
         */
        private FloatBuffer[] colorBuff;

        private GLTextureLoader textureLoader;

        public ActivityCube(float x, float y, float z) {
            super(x, y, z);
            // Each row is four RGBA colours, one per face vertex (16 floats); row 0 goes to Left
            // (order 0) and row 1 to Right (order 1).
            final float[][] colorsCoords = { { 0.97f, 0.84f, 0.59f, 1.0f, 0.46f, 0.3f, 0.18f, 1.0f, 0.62f, 0.4f, 0.24f, 1.0f, 0.97f, 0.84f, 0.59f, 1.0f }, { 0.46f, 0.3f, 0.18f, 1.0f, 0.97f, 0.84f, 0.59f, 1.0f,
                    0.97f, 0.84f, 0.59f, 1.0f, 0.62f, 0.4f, 0.24f, 1.0f } };
            colorBuff = new FloatBuffer[2];
            colorBuff[Plane.Left.order] = wrap(colorsCoords[0]);
            colorBuff[Plane.Right.order] = wrap(colorsCoords[1]);

            // Two texture slots, one per snapshot.
            textureLoader = new GLTextureLoader(2);
            setTextureLoader(textureLoader);
        }

        @Override
        public void onParentSizeChanged(int pW, int pH) {
            super.onParentSizeChanged(pW, pH);
            computeTexDimen(pW, pH);
        }

        void computeTexDimen(int pW, int pH) {

            // Coordinates cover only the filled part of the padded texture: for a 480x800 parent,
            // if potSize gives 512 and 1024, wS = 0.9375 and hS = 0.78125.
            int texWidth = GLTools.potSize(pW), texHeight = GLTools.potSize(pH);

            // 首先计算出纹理坐标
            // 计算关系是 宽或高/GL纹理宽和高=图片宽或高/GL软件创建的宽或高
            float wS = (float) pW / texWidth;
            float hS = (float) pH / texHeight;
            // Front maps its top-right, top-left, bottom-left and bottom-right vertices to (wS,0),
            // (0,0), (0,hS) and (wS,hS), putting the bitmap's top row at +y. Back is mirrored in
            // x, so its image reads correctly after a 180-degree turn about y.
            final float[][] textureCoords = {

            { wS, 0, 0, 0, 0, hS, wS, hS },

            { 0, hS, wS, hS, wS, 0, 0, 0 }

            };
            textureCoordsBuff = new FloatBuffer[2];
            textureCoordsBuff[Plane.Front.order] = wrap(textureCoords[0]);
            textureCoordsBuff[Plane.Back.order] = wrap(textureCoords[1]);
        }

        @Override
        protected void onDrawPlane(GL10 gl, Plane plane) {
            switch (plane) {
            case Front:
            case Back:

                // Falls back to an untextured fan while the loader is disabled or before a layout
                // has computed the coordinates.
                if (textureLoader != null && textureLoader.isEnabled() && textureCoordsBuff != null && textureCoordsBuff[plane.order] != null) {
                    gl.glEnable(GL10.GL_TEXTURE_2D);
                    // plane.order picks texture slot 0 for Front and 1 for Back.
                    gl.glBindTexture(GL10.GL_TEXTURE_2D, getTextureName(plane.order));
                    gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
                    gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, textureCoordsBuff[plane.order]);
                    super.onDrawPlane(gl, plane);
                    gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
                    gl.glDisable(GL10.GL_TEXTURE_2D);
                } else {
                    super.onDrawPlane(gl, plane);
                }
                break;
            case Left:
            case Right:

                gl.glEnableClientState(GL10.GL_COLOR_ARRAY);
                gl.glColorPointer(4, GL10.GL_FLOAT, 0, colorBuff[plane.order]);
                super.onDrawPlane(gl, plane);
                gl.glDisableClientState(GL10.GL_COLOR_ARRAY);
                break;
            // Top and Bottom land here and draw nothing.
            default:
                break;
            }
        }
    }

    /**
     * 立方体逆时针旋转180度
     * 
     */
    public static class RotateAnimation extends Animation {

        private static final int ANGLE = 180;
        private static final float Z = 0.5f;

        // 向前
        private boolean next = true;

        /**
         * @param next
         *            向前
         */
        RotateAnimation(boolean next) {
            this.next = next;
        }

        @Override
        protected void applyTransformation(float interpolatedTime, GLShape target) {
            // At interpolatedTime 0.5, ry is -90 (next) or +90 (previous) and z is -0.5, the
            // farthest point; at 1, z is back to 0 and ry is ±180, showing the back face.
            if (next) {
                target.ry = -ANGLE * interpolatedTime;
                target.z = (float) Math.sin(interpolatedTime * Math.PI) * -Z;
            } else {
                target.ry = ANGLE * interpolatedTime;
                target.z = (float) Math.sin(interpolatedTime * Math.PI) * -Z;
            }
        }

    }

}
