/*
 * Shows text in one TextView that fills the unit. The view is added in the constructor and styled
 * once in createRenderer, from the properties map read after the base setup.
 */
package component;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.Map;

import app.dataprovider.SceneNode;
import com.dratazo.sdk.core.ui.manager.SceneManager;
import promise.LoadResult;

/**
 * A text unit: shows its properties' text with their fontSize (project pixels), color and align
 * (left, center, right).
 */
public class TextElement extends SceneNode {
    public final TextView textView;

    public TextElement(Context context) {
        super(context);
        textView = new TextView(context);
        addView(textView, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    @Override
    public LoadResult createRenderer(SceneManager manager, String proxyId, Map data) {
        LoadResult result = super.createRenderer(manager, proxyId, data);
        Object text = properties.get("text");
        textView.setText(text == null ? "" : String.valueOf(text));
        // Sizes are raw pixels rather than scaled units, with 16 passed as the fallback.
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, floatOf(properties.get("fontSize"), 16f));
        // Black when no color is given.
        textView.setTextColor(properties.get("color") == null ? Color.BLACK : colorOf(properties));
        Object align = properties.get("align");
        // Always vertically centred. Any align other than center or right, including none, falls
        // back to start.
        textView.setGravity(Gravity.CENTER_VERTICAL | ("center".equals(align) ? Gravity.CENTER_HORIZONTAL
                : "right".equals(align) ? Gravity.END : Gravity.START));
        return result;
    }
}
