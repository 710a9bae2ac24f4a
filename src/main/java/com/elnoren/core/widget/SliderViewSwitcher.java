/*
 * Switches views with an OpenGL slide between two textured panels, which sit side by side with a
 * thin coloured strip between them. The base switcher gets its shape and its two direction
 * animations from the factory overrides here. The animation moves the shape sideways while pushing
 * it back in z and turning it about y, most strongly at the midpoint. animZ and animAngle come
 * from attributes, and configTexture orders the two bitmaps to match the direction of travel.
 */
package com.elnoren.core.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.util.AttributeSet;

import com.elnoren.core.Res;
import com.elnoren.core.opengl.Animation;
import com.elnoren.core.opengl.GLPanel;
import com.elnoren.core.opengl.GLShape;
import com.elnoren.core.opengl.GLShapeGroup;
import com.elnoren.core.opengl.GLTextureLoader;
import com.elnoren.core.opengl.GLTools;

import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;

/**
 * 幻灯片式切换效果的视图切换器
 */
public class SliderViewSwitcher extends GLViewSwitcher {
	/**
	 * Defaults are 0.3 for depth and 15 for angle. The one-argument constructor keeps them.
	 */
	private float  animZ = 0.3f;
	private int animAngle = 15;

	public SliderViewSwitcher(Context context) {
		super(context, null);
		setOriginPoint(0, 0, -1.208f);
	}

	public SliderViewSwitcher(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		TypedArray a = context.obtainStyledAttributes(attrs,
				Res.getResourceDeclareStyleableIntArray(context, "SliderViewSwitcher"),
				defStyle, 0);
		animZ = a.getFloat(
				Res.getResourceDeclareStyleableInt(context,
						"SliderViewSwitcher_animZ"), 0.3f);
		animAngle = a.getInt(
				Res.getResourceDeclareStyleableInt(context,
						"SliderViewSwitcher_animAngle"), 15);
		a.recycle();
		setOriginPoint(0, 0, -1.208f);
	}

	public SliderViewSwitcher(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	@Override
	public void configTexture(Bitmap[] bitmap, boolean next) {
		// The previous animation runs the other way. Swapping the two bitmaps puts the one at
		// index 0 on the panel where that animation starts, which is panel 1 instead of panel 0.
		if (!next) {
			Bitmap b = bitmap[0];
			bitmap[0] = bitmap[1];
			bitmap[1] = b;
		}
	}

	@Override
	protected GLShape generateGLShape() {
		return new SliderShape();
	}

	class ZTranslateAnimation extends Animation {
		/**
		 * This equals PANEL_HALF_WIDTH + SPACE_HALF_WIDTH. Moving from +X to -X covers 1.04, the
		 * distance between the two panels' centres.
		 */
		private static final float X = 0.52f;
		private boolean next;

		ZTranslateAnimation(boolean next) {
			this.next = next;
		}

		@Override
		protected void applyTransformation(float interpolatedTime, GLShape target) {
			if (!next) {
				target.x = -X + 2 * X * interpolatedTime;
				// sin(t·π) is 0 at both ends and 1 at t = 0.5. With the defaults the shape sits at
				// z = -0.3 and is turned 15 degrees at the midpoint, and ends flat.
				target.z = -animZ * (float) Math.sin(interpolatedTime * Math.PI);
				target.ry = animAngle * (float) Math.sin(interpolatedTime * Math.PI);
			} else {
				// The next direction runs from +X to -X and turns the other way.
				target.x = X - 2 * X * interpolatedTime;
				target.z = -animZ * (float) Math.sin(interpolatedTime * Math.PI);
				target.ry = -animAngle * (float) Math.sin(interpolatedTime * Math.PI);
			}
		}
	}

	@Override
	protected Animation generatePreviousAnimation() {
		return new ZTranslateAnimation(false);
	}

	@Override
	protected Animation generateNextAnimation() {
		return new ZTranslateAnimation(true);
	}

	public class SliderShape extends GLShapeGroup {
		private FloatBuffer[] textureCoordsBuff;
		private FloatBuffer colorBuff;
		private GLTextureLoader textureLoader;

		private static final float PANEL_HALF_WIDTH = 0.5f;
		private static final float PANEL_HALF_HEIGHT = 0.5f;
		private static final float SPACE_HALF_WIDTH = 0.02f;

		public SliderShape() {
			// The two content panels are 1 × 1 and centred at -0.52 and +0.52, with a 0.04-wide
			// strip at 0.
			GLPanel panel = new GLPanel(PANEL_HALF_WIDTH, PANEL_HALF_HEIGHT);
			panel.translate(-PANEL_HALF_WIDTH - SPACE_HALF_WIDTH, 0, 0);
			addShape(panel);

			GLPanel panel1 = new GLPanel(PANEL_HALF_WIDTH, PANEL_HALF_HEIGHT);
			panel1.translate(PANEL_HALF_WIDTH + SPACE_HALF_WIDTH, 0, 0);
			addShape(panel1);

			GLPanel panel2 = new GLPanel(SPACE_HALF_WIDTH, PANEL_HALF_HEIGHT);
			addShape(panel2);

			// 16 floats give four RGBA colours, one per vertex of the strip panel.
			float colors[] = {
					0.46f, 0.3f, 0.18f, 1, 0.62f, 0.4f, 0.24f, 1, 0.46f, 0.3f,
					0.18f, 1, 0.62f, 0.4f, 0.24f, 1 };
			colorBuff = wrap(colors);

			textureLoader = new GLTextureLoader(2);
			setTextureLoader(textureLoader);

			// Moves the group by +0.52, which puts panel 0's centre at the origin.
			translate(PANEL_HALF_WIDTH + SPACE_HALF_WIDTH, 0, 0);
		}

		@Override
		protected void onDrawChild(GL10 gl, int index, GLShape s) {
			switch (index) {
			case 0:
			case 1:
				// A panel is textured only when the loader is enabled and texture coordinates
				// exist. Before the first size change it is drawn without texture.
				if (textureLoader != null && textureLoader.isEnabled()
						&& textureCoordsBuff != null && textureCoordsBuff[index] != null) {
					gl.glEnable(GL10.GL_TEXTURE_2D);
					gl.glBindTexture(GL10.GL_TEXTURE_2D, getTextureName(index));
					gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
					gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, textureCoordsBuff[index]);
					s.draw(gl);
					// The texture state is turned off after each panel so it does not carry into
					// the strip.
					gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
					gl.glDisable(GL10.GL_TEXTURE_2D);
				} else {
					s.draw(gl);
				}
				break;
			case 2:
				// The strip takes its per-vertex colours instead of a texture.
				gl.glEnableClientState(GL10.GL_COLOR_ARRAY);
				gl.glColorPointer(4, GL10.GL_FLOAT, 0, colorBuff);
				s.draw(gl);
				gl.glDisableClientState(GL10.GL_COLOR_ARRAY);
				break;
			}
		}

		@Override
		public void onParentSizeChanged(int width, int height) {
			super.onParentSizeChanged(width, height);
			int textureWidth = GLTools.potSize(width);
			int textureHeight = GLTools.potSize(height);
			// u and v are the fractions of the texture the view fills. For example, a 720-wide
			// view in a 1024-wide texture gives u ≈ 0.703.
			float u = (float) width / (float) textureWidth;
			float v = (float) height / (float) textureHeight;
			// The coordinates run in vertex order (u,0), (0,0), (0,v), (u,v). Both panels get
			// their own buffer with the same values.
			float[] textureCoords = { u, 0, 0, 0, 0, v, u, v };
			textureCoordsBuff = new FloatBuffer[2];
			textureCoordsBuff[0] = wrap(textureCoords);
			textureCoordsBuff[1] = wrap(textureCoords);
		}
	}
}
