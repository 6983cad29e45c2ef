/*
 * ImageView that zooms with a two-finger pinch: every touch event goes to a ScaleGestureDetector,
 * whose onScale multiplies the image matrix by the gesture's scale factor around the fingers'
 * focus point.
 */
package bridetec.solution.eWall.TouchImage;

import android.content.Context;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * ImageView che si ingrandisce con il pinch.
 */
public class TouchImageView extends ImageView {

	Matrix matrix = new Matrix();
	ScaleGestureDetector mScaleDetector;

	public TouchImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				// Al primo pinch parte dalla matrice con cui l'immagine è mostrata
				if (getScaleType() != ScaleType.MATRIX) {
					matrix.set(getImageMatrix());
					setScaleType(ScaleType.MATRIX);
				}
				// postScale compounds on the previous steps, e.g. factors 1.1 then 1.2 give 1.32;
				// no lower or upper limit is applied.
				matrix.postScale(detector.getScaleFactor(), detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
				setImageMatrix(matrix);
				return true;
			}
		});
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		mScaleDetector.onTouchEvent(event);
		return true;
	}
}
