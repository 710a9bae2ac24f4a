/*
 * Builds an origin-centred box as six four-vertex faces and draws each one as a triangle fan with
 * OpenGL ES 1.x client arrays. setSize fills one vertex buffer per face. onDraw walks Plane in
 * declaration order, points the vertex array at that face's buffer and calls onDrawPlane, which
 * subclasses override to add colour or texture state around the same draw.
 */
package com.elnoren.core.opengl;

import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;

/**
 * 立方体
 * 
 */
public class GLCube extends GLShape {

	/**
	 * 立方体的六个面
	 * 
	 */
	public static enum Plane {

		/**
		 * index selects the face's vertex buffer; order splits the faces into pairs (0 and 1), so
		 * subclasses can keep per-face data in two-element arrays.
		 */
		Top(0, 0), Bottom(1, 1), Front(2, 0), Back(3, 1), Left(4, 0), Right(5, 1);
		public final int index;
		public final int order;

		private Plane(final int index, final int order) {
			this.index = index;
			this.order = order;
		}
	}

	/**
	 * 立方体顶点坐标缓存
	 */
	private FloatBuffer[] vertexBuff;

	public GLCube() {
	}

	public GLCube(final float x, final float y, final float z) {
		setSize(x, y, z);
	}

	/**
	 * 以原点为中心,按半边长x,y,z生成六个面的顶点坐标
	 */
	public void setSize(final float x, final float y, final float z) {

		// Each row holds one face's four vertices, 3 floats each, so 12 floats per row.
		final float[][] cubeVertexCoords = { { x, y, -z, -x, y, -z, -x, y, z,
				x, y, z }, { x, -y, z, -x, -y, z, -x, -y, -z, x, -y, -z },
				{ x, y, z, -x, y, z, -x, -y, z, x, -y, z },
				{ x, -y, -z, -x, -y, -z, -x, y, -z, x, y, -z },
				{ -x, y, z, -x, y, -z, -x, -y, -z, -x, -y, z },
				{ x, y, -z, x, y, z, x, -y, z, x, -y, -z } };

		vertexBuff = new FloatBuffer[6];
		for (int i = 0; i < 6; i++) {
			vertexBuff[i] = wrap(cubeVertexCoords[i]);
		}

	}

	@Override
	protected void onDraw(final GL10 gl) {

		super.onDraw(gl);

		// A cube built with the no-arg constructor draws nothing until setSize has been called.
		if (vertexBuff == null) {
			return;
		}

		for (final Plane p : Plane.values()) {
			gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
			gl.glVertexPointer(3, GL10.GL_FLOAT, 0, vertexBuff[p.index]);
			onDrawPlane(gl, p);
			gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
		}

	}

	/**
	 * 绘图里面的一个面
	 */
	protected void onDrawPlane(final GL10 gl, final Plane plane) {
		// 默认以三角扇的方式绘图
		gl.glDrawArrays(GL10.GL_TRIANGLE_FAN, 0, 4);
	}

}
