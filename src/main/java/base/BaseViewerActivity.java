package base;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dratazo.puZIBrbnb.R;
import com.dratazo.sdk.external.PSCViewer;

/**
 * A screen that waits on the viewer: a progress bar and a status line. Each time it starts it
 * initializes the viewer, and {@link #onStartViewer()} runs once the viewer is ready.
 */
public class BaseViewerActivity extends Activity {
    public ProgressBar progressBar;
    private TextView statusText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_viewer_loading);
        progressBar = findViewById(R.id.viewer_progress);
        statusText = findViewById(R.id.viewer_status);
    }

    @Override
    protected void onStart() {
        super.onStart();
        initializeViewer();
    }

    /** Initializes the viewer, then runs {@link #onStartViewer()}; the completion comes after onStart. */
    public void initializeViewer() {
        PSCViewer.getInstance().initialize(this, this::onStartViewer);
    }

    /** Runs once the viewer is ready. */
    public void onStartViewer() {
    }

    /** Shows or hides the progress bar and status line. */
    public void setLoading(final boolean loading) {
        runOnUiThread(() -> {
            progressBar.setVisibility(loading ? View.VISIBLE : View.INVISIBLE);
            statusText.setVisibility(loading ? View.VISIBLE : View.INVISIBLE);
        });
    }

    public void setProgressIndeterminate(final boolean indeterminate) {
        runOnUiThread(() -> progressBar.setIndeterminate(indeterminate));
    }

    public void setStatusText(final String text) {
        runOnUiThread(() -> statusText.setText(text));
    }
}
