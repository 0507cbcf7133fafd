package com.evletix.tools;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Camera;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.animation.Animation;
import android.view.animation.Transformation;

import com.evletix.gamecenter.apkzf.AppResources;

/**
 * An animation that rotates the view around the X, Y or Z axis between two specified angles.
 */
public class Rotate3dAnimation extends Animation {
    
    private final float fromDegrees;
	
    private final float toDegrees;

    private float pivotX;
    private float pivotY;

    private int pivotXType = ABSOLUTE;
    private int pivotYType = ABSOLUTE;
    private float pivotXValue = 0.0f;
    private float pivotYValue = 0.0f;

    private Camera camera;
    
    private final int axis;
    
    public static final int AXIS_X=0;
    public static final int AXIS_Y=1;
    public static final int AXIS_Z=2;
    

    /**
     * Creates a new 3D rotation around the given axis. The rotation is defined by its
     * start angle and its end angle. Both angles are in degrees. The rotation
     * is performed around the point (0, 0) of the view.
     * 
     * @param fromDegrees the start angle of the 3D rotation
     * @param toDegrees the end angle of the 3D rotation
     */
    public Rotate3dAnimation(int axis,float fromDegrees, float toDegrees) {
        this.axis=axis;
    	this.fromDegrees = fromDegrees;
        this.toDegrees = toDegrees;
        pivotX = 0;
        pivotY = 0;
    }

    /**
     * Creates a new 3D rotation around the given axis. The rotation is defined by its
     * start angle and its end angle. Both angles are in degrees. The rotation
     * is performed around a point on the 2D space definied by the pivot point.
     * 
     * @param fromDegrees the start angle of the 3D rotation
     * @param toDegrees the end angle of the 3D rotation
     * @param pivotX the X center of the 3D rotation
     * @param pivotY the Y center of the 3D rotation
     */
    public Rotate3dAnimation(int axis,float fromDegrees, float toDegrees, float pivotX, float pivotY) {
        this.axis=axis;
    	this.fromDegrees = fromDegrees;
        this.toDegrees = toDegrees;
        pivotXType = ABSOLUTE;
        pivotYType = ABSOLUTE;
        this.pivotXValue = pivotX;
        this.pivotYValue = pivotY;
        resolvePivots();
    }

    
    
    /**
     * Creates a new 3D rotation around the given axis. The rotation is defined by its
     * start angle and its end angle. Both angles are in degrees. The rotation
     * is performed around a pxiot point on the 2D space, definied by a pair
     * of X and Y coordinates, called pivotX and pivotY. The pivot point is
     * specified by a value and a type.
     * 
     * @param fromDegrees the start angle of the 3D rotation
     * @param toDegrees the end angle of the 3D rotation
     * @param pivotXType the type of value used to specify the X coordinate of the pivot point 参考为Animation的
     * @param pivotXValue the X coordinate of the pivot point
     * @param pivotYType the type of value used to specify the X coordinate of the pivot point 参考为Animation的
     * @param pivotYValue the Y coordinate of the pivot point
     */
    
    public Rotate3dAnimation(int axis,float fromDegrees, float toDegrees, int pivotXType, float pivotXValue,
            int pivotYType, float pivotYValue) {
        this.axis=axis;
    	this.fromDegrees = fromDegrees;
        this.toDegrees = toDegrees;

        this.pivotXValue = pivotXValue;
        this.pivotXType = pivotXType;
        this.pivotYValue = pivotYValue;
        this.pivotYType = pivotYType;

        resolvePivots();
    }

    public Rotate3dAnimation(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray a = context.obtainStyledAttributes(attrs, 
        		AppResources.StyleableAttrs.rotate3dAnimation);
        
        fromDegrees = a.getFloat(1, 0.0f);
 
        toDegrees = a.getFloat(2, 0.0f);

        axis=a.getInt(0,0);
        
        Rotate3dAnimation.ResolvedValue  tv = resolveValue(a.peekValue(3));
        
        pivotXType = tv.type;
        pivotXValue = tv.value;

        tv = resolveValue(a.peekValue(4));
        pivotYType = tv.type;
        pivotYValue = tv.value;

        a.recycle();

        resolvePivots();
    }
    
    // Converts a pivot attribute into a pivot type and value.
    ResolvedValue resolveValue(TypedValue tv) {
        ResolvedValue result = new ResolvedValue();
        if (tv == null) {
            result.type = ABSOLUTE;
            result.value = 0.0f;
        } else if (tv.type == TypedValue.TYPE_FRACTION) {
            result.type = (tv.data & TypedValue.COMPLEX_UNIT_MASK) ==
                TypedValue.COMPLEX_UNIT_FRACTION_PARENT ?
                    RELATIVE_TO_PARENT : RELATIVE_TO_SELF;
            result.value = TypedValue.complexToFloat(tv.data);
        } else if (tv.type == TypedValue.TYPE_FLOAT) {
            result.type = ABSOLUTE;
            result.value = tv.getFloat();
        } else if (tv.type >= TypedValue.TYPE_FIRST_INT &&
                tv.type <= TypedValue.TYPE_LAST_INT) {
            result.type = ABSOLUTE;
            result.value = tv.data;
        } else {
            result.type = ABSOLUTE;
            result.value = 0.0f;
        }
        return result;
    }

    private void resolvePivots() {
        if (pivotXType == ABSOLUTE) {
            pivotX = pivotXValue;
        }
        if (pivotYType == ABSOLUTE) {
            pivotY = pivotYValue;
        }
    }

    @Override
    public void initialize(int width, int height, int parentWidth, int parentHeight) {
        super.initialize(width, height, parentWidth, parentHeight);
        camera = new Camera();
        pivotX = resolveSize(pivotXType, pivotXValue, width, parentWidth);
        pivotY = resolveSize(pivotYType, pivotYValue, height, parentHeight);
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        final float fromDegrees = this.fromDegrees;
        float degrees = fromDegrees + ((toDegrees - fromDegrees) * interpolatedTime);

        final float pivotX = this.pivotX;
        final float pivotY = this.pivotY;

        final Matrix matrix = t.getMatrix();

        camera.save();
        
        switch(axis) {
        	case AXIS_X:
        		camera.rotateX(degrees);
        		break;
        	case AXIS_Y:
        		camera.rotateY(degrees);
        		break;
        	case AXIS_Z:
        		camera.rotateZ(degrees);
        		break;
        	default:
        		break;
        }
        
        camera.getMatrix(matrix);
        camera.restore();

        matrix.preTranslate(-pivotX, -pivotY);
        matrix.postTranslate(pivotX, pivotY);
    }
   
    protected static class ResolvedValue {
        public int type;
        public float value;
    }
}
