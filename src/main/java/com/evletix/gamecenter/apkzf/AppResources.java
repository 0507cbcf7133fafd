package com.evletix.gamecenter.apkzf;

/**
 * 资源入口：把 R 中的资源交给工具类使用。
 */
public final class AppResources {

	public static final class StyleableAttrs {
		// 0 axis, 1 fromDegrees, 2 toDegrees, 3 pivotX, 4 pivotY
		public static final int[] rotate3dAnimation = R.styleable.Rotate3dAnimation;
	}
}
