/*
 * Builds the editor screen: onCreate decodes the image named by the Intent's data, shows it, makes
 * it the frame of the shared Anim_control, and enables the Tools_control tools only if decoding
 * worked. The activity then serves as the tools' listener. Brush and size changes swap the cursor
 * preview, a committed tempo is written into every motion point, and delete removes the selected
 * points. The play button only toggles speed mode on Tools_control, so its icon changes come back
 * through onSpeedStart and onSpeedStop.
 */
package com.alvivel.livemotion;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.alvivel.livemotion.controllers.Anim_control;
import com.alvivel.livemotion.controllers.Tools_control;
import com.alvivel.livemotion.myPonto.Ponto;

import java.io.InputStream;

/**
 * The editor's screen: the photo that the launching Intent's data names, with the tool bar.
 */
public class JavaActivity extends Activity implements Tools_control.ToolListener {

    /**
     * Static, so these point at the views of the most recently created screen; setPlayicon reaches
     * play_btn without an instance, and both stay null until onCreate has run.
     */
    public static ImageView maskOverlay;
    private static ImageView play_btn;
    private ImageView cursor_prev;
    Tools_control tools;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        maskOverlay = (ImageView) findViewById(R.id.maskOverlay);
        play_btn = (ImageView) findViewById(R.id.btPlay);
        cursor_prev = (ImageView) findViewById(R.id.cursorPreview);

        // A missing or unreadable image gives null, so setFrame is skipped, Anim_control keeps its
        // earlier frame and points, and the tools stay disabled.
        Bitmap foto = lerFoto(getIntent().getData());
        if (foto != null) {
            ((ImageView) findViewById(R.id.foto)).setImageBitmap(foto);
            Anim_control.getInstance().setFrame(foto);
        }

        tools = Tools_control.getInstance(this);
        tools.setToolListener(this);
        tools.setToolsEnabled(foto != null);

        play_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (tools.isSpeedMode())
                    tools.stopSpeedMode();
                else
                    tools.startSpeedMode();
            }
        });
    }

    // null when there is no Uri or it can't be read as an image
    private Bitmap lerFoto(Uri uri) {
        if (uri == null)
            return null;
        try {
            // The finally releases the stream whether decoding returns or throws, and any failure
            // along the way ends in the catch as null.
            InputStream in = getContentResolver().openInputStream(uri);
            try {
                return BitmapFactory.decodeStream(in);
            } finally {
                in.close();
            }
        } catch (Exception e) {
            Log.w("JavaActivity", "foto: " + uri, e);
            return null;
        }
    }

    public static void setPlayicon() {
        play_btn.setImageResource(android.R.drawable.ic_media_play);
    }

    @Override
    public void onSizeChanged(int size, Bitmap cursor) {
        cursor_prev.setImageBitmap(cursor);
    }

    @Override
    public void onBrushChanged(int size, Bitmap cursor) {
        cursor_prev.setImageBitmap(cursor);
    }

    @Override
    public void onTempoCommitted(final int tempo) {
        // Every point gets the tempo, not only the selected ones; committing 8000 sets tempo 8000
        // on each point in the list.
        Anim_control.getInstance().forEachPonto(new Anim_control.PontoAction() {
            @Override
            public void apply(Ponto ponto) {
                ponto.tempo = tempo;
            }
        });
    }

    @Override
    public void onDeleteSelected() {
        Anim_control.getInstance().removeSelected();
    }

    @Override
    public void onSpeedStart() {
        play_btn.setImageResource(android.R.drawable.ic_media_pause);
    }

    @Override
    public void onSpeedStop() {
        setPlayicon();
    }

    @Override
    public void onTempoChanged(int tempo) {
    }

    @Override
    public void onMotionSelected() {
    }

    @Override
    public void onSequenceSelected() {
    }

    @Override
    public void onSelectSelected() {
    }

    @Override
    public void onMaskSelected() {
    }

    @Override
    public void onEraserSelected() {
    }

    @Override
    public void onZoomSelected() {
    }

    @Override
    public void onStabilizerSelected() {
    }
}
