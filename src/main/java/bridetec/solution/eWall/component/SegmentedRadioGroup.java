/*
 * RadioGroup that lays its buttons out side by side, forcing horizontal orientation after the XML
 * attributes have been applied.
 */
package bridetec.solution.eWall.component;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RadioGroup;

/**
 * RadioGroup con i pulsanti affiancati.
 */
public class SegmentedRadioGroup extends RadioGroup {

	public SegmentedRadioGroup(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
	}
}
