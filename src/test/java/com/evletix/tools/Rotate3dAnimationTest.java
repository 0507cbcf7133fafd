/*
 * Checks Rotate3dAnimation's angle interpolation, axis and pivot by mapping points through the
 * matrix it builds. A shadow camera makes the expected points computable by hand.
 */
package com.evletix.tools;

import static org.junit.Assert.assertEquals;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.animation.Transformation;

import com.evletix.gamecenter.apkzf.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = Rotate3dAnimationTest.PlaneCamera.class)
public class Rotate3dAnimationTest {

	/** Robolectric has no 3D camera: this one records the last turn and gives a Z turn as a plane rotation. */
	@Implements(Camera.class)
	public static class PlaneCamera {
		/**
		 * Last call as axis letter plus angle, for example X20.0.
		 */
		static String lastTurn;
		private float z;

		@Implementation
		protected void rotateX(float deg) {
			lastTurn = "X" + deg;
		}

		@Implementation
		protected void rotateZ(float deg) {
			lastTurn = "Z" + deg;
			z = deg;
		}

		@Implementation
		protected void getMatrix(Matrix matrix) {
			// Only a Z turn reaches the matrix, as a rotation about the origin.
			matrix.setRotate(z);
		}
	}

	private static void assertMaps(Rotate3dAnimation animation, float interpolatedTime, float x, float y,
			float toX, float toY) {
		Transformation t = new Transformation();
		animation.applyTransformation(interpolatedTime, t);
		float[] point = { x, y };
		t.getMatrix().mapPoints(point);
		assertEquals(toX, point[0], 1e-3);
		assertEquals(toY, point[1], 1e-3);
	}

	@Test
	public void turnsAboutItsAxisAndPivotBetweenItsAngles() {
		// Halfway from 0 to 180 degrees is 90 degrees about (50, 50). The pivot stays put and
		// (100, 50) swings to (50, 100). At the end, 180 degrees sends it to (0, 50).
		Rotate3dAnimation animation = new Rotate3dAnimation(Rotate3dAnimation.AXIS_Z, 0, 180, 50, 50);
		animation.initialize(100, 100, 400, 400);
		assertMaps(animation, 0.5f, 50, 50, 50, 50);
		assertMaps(animation, 0.5f, 100, 50, 50, 100);
		assertMaps(animation, 1f, 100, 50, 0, 50);

		// No pivot arguments are given; halfway from 10 to 30 degrees the camera gets rotateX(20).
		Rotate3dAnimation aboutX = new Rotate3dAnimation(Rotate3dAnimation.AXIS_X, 10, 30);
		aboutX.initialize(100, 100, 400, 400);
		aboutX.applyTransformation(0.5f, new Transformation());
		assertEquals("X20.0", PlaneCamera.lastTurn);
	}

	@Test
	public void readsXmlAttributesAndResolvesRelativePivot() {
		// Axis 2 must be Z, since only rotateZ moves points. 50% of width 200 gives pivot x 100
		// and 25% of height 100 gives pivot y 25, so at 90 degrees (200, 25) maps to (100, 125).
		AttributeSet attrs = Robolectric.buildAttributeSet()
				.addAttribute(R.attr.axis, "2")
				.addAttribute(R.attr.fromDegrees, "0")
				.addAttribute(R.attr.toDegrees, "90")
				.addAttribute(R.attr.pivotX, "50%")
				.addAttribute(R.attr.pivotY, "25%")
				.build();
		Rotate3dAnimation animation = new Rotate3dAnimation(RuntimeEnvironment.getApplication(), attrs);
		animation.initialize(200, 100, 400, 400);
		assertMaps(animation, 1f, 100, 25, 100, 25);
		assertMaps(animation, 1f, 200, 25, 100, 125);
	}
}
