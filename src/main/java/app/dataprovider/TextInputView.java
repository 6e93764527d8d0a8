/*
 * Wraps a single EditText in a marker element that reports input to a scripting layer. initData
 * builds the field on the main thread, either inline or through post, and onReset removes it the
 * same way. currentText mirrors the typed text, so it outlives a reset and is put back when the
 * field is rebuilt. Edits and the validate message run validateTask, directly or through a
 * debouncer when one is configured. Detaching, or opacity dropping to zero, hides the soft
 * keyboard.
 */
package app.dataprovider;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.os.Looper;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;

import animation.OffsetAnimation;
import util.ActivityProvider;
import utils.Debouncer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public final class TextInputView extends MarkerElement {

    @Override
    public final void onDetach() {
        // Passing true means the keyboard is dismissed only if the field currently holds focus.
        this.hideKeyboard(true);

        super.onDetach();
    }

    @Override
    public final void loadData(final Map pageData) {
        // The base class fills this.pageData, which is read below; content is applied only if the
        // field already exists, and values other than String or Number leave the text unchanged.
        super.loadData(pageData);

        // Content
        final Object content = this.pageData.get("content");


        final EditText input = this.inputField;
        if (input != null) {
            if (content instanceof String) {
                input.setText((String) content);
            } else if (content instanceof Number) {
                input.setText(((Number) content).toString());
            }

            // The debounce entry is cast directly, so it must be present as a Boolean.
            if ((Boolean) this.pageData.get("debounce")) {
                this.debouncer.debounce(this.validateTask);
            }
        }
    }

    public TextInputView(Context context) {
        super(context);
    }

    public EditText inputField = null;
    public Debouncer debouncer = null;
    /**
     * Last known text, kept in step by the text watcher and by setText, and the fallback for
     * getInputValue when no field exists.
     */
    public String currentText = "";


    /**
     * Sends currentText as inputValue with the onValidated marker, then asks the script side to
     * run notifyUnits for this proxyId.
     */
    public java.lang.Runnable validateTask = new java.lang.Runnable() {

        @Override
        public void run()
        {
            HashMap<String, Object>data = new HashMap<>();
            data.put("inputValue", currentText);
            triggerMarker("onValidated", data);
            ((com.dratazo.sdk.core.ui.manager.UnitManager)manager).evaluateScript("window.core.triggerFunction('" + proxyId + "', 'notifyUnits')", null);
        }
    };

    @Override
    public final void initData() {
        super.initData();

        java.lang.Runnable task = new java.lang.Runnable() {
            @Override
            public void run() {

                // The null check means repeated initData calls add only one field until onReset
                // clears it.
                if (inputField == null) {


                    inputField = new EditText(getContext());
                    inputField.setInputType(InputType.TYPE_CLASS_TEXT);
                    inputField.setHint((String)pageData.get("placeholder"));
                    // The configured size is halved before use, so a textSize of 32 gives 16.
                    inputField.setTextSize(((Number)pageData.get("textSize")).floatValue() / 2);

                    // Map the text alignment to a gravity, left alignment by default
                    String textAlign = (String)pageData.get("textAlign");
                    int gravity;
                    // Any value other than right or center, including a missing one, falls back to
                    // start alignment.
                    if (textAlign != null) {
                        if (textAlign.equals("right")) {
                            gravity = Gravity.END | Gravity.CENTER_VERTICAL;
                        } else if (textAlign.equals("center")) {
                            gravity = Gravity.CENTER;
                        } else {
                            gravity = Gravity.START | Gravity.CENTER_VERTICAL;
                        }
                    } else {
                        gravity = Gravity.START | Gravity.CENTER_VERTICAL;
                    }
                    inputField.setGravity(gravity);
                    // parseColor throws IllegalArgumentException if textColor is not a recognised
                    // colour string.
                    inputField.setTextColor(android.graphics.Color.parseColor((String)pageData.get("textColor")));

                    // Appearance
                    ShapeDrawable sd = new ShapeDrawable(new RectShape());
                    sd.getPaint().setColor(Color.BLACK);
                    sd.getPaint().setStyle(Paint.Style.STROKE);
                    sd.getPaint().setStrokeWidth(1.0F);
                    inputField.setPadding(2, 0, 2, 0);
                    inputField.setBackground(sd);
                    // Set before the listeners are attached, so restoring currentText neither
                    // fires onTextChanged nor schedules validation.
                    inputField.setText(currentText);

                    FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
                    lp.gravity = Gravity.CENTER;

                    addView(inputField, lp);

                    // Without the debounce flag no debouncer exists, so typing never triggers
                    // validation; only the validate message does.
                    if ((Boolean) pageData.get("debounce")) {
                        debouncer = new Debouncer(((Number) pageData.get("debounceTime")).longValue());
                    }

                    inputField.setOnFocusChangeListener(new android.view.View.OnFocusChangeListener() {
                        @Override
                        public void onFocusChange(final View v, boolean hasFocus) {
                            if (hasFocus) {
                                HashMap<String, Object> data = new HashMap<>();
                                data.put("inputValue", currentText);
                                triggerMarker("onFocused", data);
                            }
                        }
                    });

                    // Listen on text update
                    inputField.addTextChangedListener(new TextWatcher() {
                        @Override
                        public void onTextChanged(CharSequence s, int start, int before, int count) {

                                currentText = inputField.getText().toString();


                                if (debouncer != null) {
                                    debouncer.debounce(validateTask);
                                }
                        }

                        @Override
                        public void afterTextChanged(Editable s) {
                        }

                        @Override
                        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                        }
                    });
                }
            }
        };

        // Views must be changed on the main thread, so the task runs inline there and is otherwise
        // queued with post.
        if (Thread.currentThread() == Looper.getMainLooper().getThread())
            task.run();
        else
            this.post(task);
    }

    @Override
    public final void onReset() {
        // Only the view is dropped; currentText is kept, so a later initData rebuilds the field
        // with the same text.
        java.lang.Runnable task = new java.lang.Runnable() {
            @Override
            public void run() {

                if (inputField != null) {
                    removeView(inputField);
                    inputField = null;
                }
            }
        };

        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            task.run();
        } else {
            this.post(task);
        }
    }

    @Override
    public final void onMessage(final Object data, final String message) {
        if (message.equals("validate")) {

            // With a debouncer, validation waits for its delay; without one it runs at once, and
            // the keyboard is then dismissed if the field has focus.
            if (debouncer != null) {
                debouncer.debounce(validateTask);
            } else {
                validateTask.run();
            }

            hideKeyboard(true);
        } else if (message.equals("setText")) {
            // Expects a list whose first element is a map with a text entry; other shapes are
            // ignored, and an empty list makes get(0) throw.
            if (data instanceof ArrayList<?>) {
                Object o = ((ArrayList<?>) data).get(0);
                if (o instanceof Map) {
                    String text = (String) (((Map) o).get("text"));
                    currentText = text;
                    if (inputField != null) {
                        inputField.setText(text);
                    }
                }
            }
        } else if (message.equals("clearText")) {
            if (inputField != null) {
                // Clearing fires the watcher, which empties currentText and may schedule
                // validation.
                inputField.getText().clear();
            }
        } else if (message.equals("focusText")) {
            if (inputField != null) {
                inputField.requestFocus();
            }
        }
    }

    public String getInputValue() {


        // Falls back to currentText when the field has been removed or not yet built.
        return inputField != null ? inputField.getText().toString() : currentText;
    }

    @Override
    public final OffsetAnimation animateOpacity(final Number opacity) {

        // Passing false hides the keyboard even when the field has no focus.
        if (opacity.doubleValue() == 0.0) {

            // Opacity has changed. A view with opacity set to 0 should be hidden. So we should hide any keyboard that may be opened
            hideKeyboard(false);
        }

        return super.animateOpacity(opacity);
    }

    public final void hideKeyboard(final Boolean force) {

        // With force true nothing happens unless the field has focus; with false only a missing
        // field stops it, so hideKeyboard(true) on an unfocused field returns here.
        if (inputField == null || (force && !inputField.hasFocus())) {

            return;
        }

        if (inputField.hasFocus()) {

            inputField.clearFocus();
        }

        // The input method service comes from ActivityProvider's context, and the field's window
        // token selects the window.
        final InputMethodManager imm = (InputMethodManager)ActivityProvider.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(inputField.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    @Override
    public void setOpacity(final Number opacity) {

        // Same rule as animateOpacity: setting opacity to zero also dismisses the keyboard.
        if (opacity.doubleValue() == 0.0) {

            // Opacity has changed. A view with opacity set to 0 should be hidden. So we should hide any keyboard that may be opened
            hideKeyboard(false);
        }

        super.setOpacity(opacity);
    }
}
