/*
 * Runs the editing toolbar of an Android screen through one shared instance. getInstance binds
 * that instance to an Activity, wires every tool button, seek bar and option panel, and returns it
 * with no tool active. A click in onClick hides the option panels, stores a numeric tool code in
 * modo and reports the choice to the registered ToolListener. The two seek-bar listeners turn
 * drags into a brush size, a sequence size or a speed value and report those too. The inner
 * MaskRenderer owns a frame-sized mask bitmap that the brush grows or cuts in circles, and
 * drawOverlay paints that mask, the dashed selection rectangle and the brush outline onto a
 * caller's frame.
 */
package com.alvivel.livemotion.controllers;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.support.v4.content.res.ResourcesCompat;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import com.alvivel.livemotion.JavaActivity;
import com.alvivel.livemotion.MyUtils;
import com.alvivel.livemotion.R;
import com.alvivel.livemotion.myPonto.Ponto;
import com.alvivel.livemotion.myPonto.TriBitmap;
import com.alvivel.livemotion.views.RelativeVisListener;

import java.text.NumberFormat;

public class Tools_control implements View.OnClickListener {

    //// area de seleção
    private Ponto T1 = null, T2 = null;

    //// pincel
    private boolean isVisible_blur_draw = false, isSelectArea = false;
    /**
     * area strokes the selection rectangle, outlinePainter strokes the brush outline and
     * select_circle fills the brush cursor. All are built in anotherInit, and drawOverlay and
     * createBrushCursor later rewrite their stroke widths and colors.
     */
    private Paint area, outlinePainter, select_circle;
    /**
     * tamanho_pincel is the brush circle's radius at scale 1, which the brush bar keeps between 3
     * and 100. tamanho_sequecia is the sequence cursor length, which the same bar keeps between
     * MIN_SIZE and MAX_SIZE in mode 5.
     */
    public int tamanho_pincel = 20, tamanho_sequecia = DEFAULT_SIZE;

    ///para pegar velocicade
    public int f_vel = 10000;

    /// menu do botoes
    private ImageView zoom_btn, stabilizer_btn, mask, select_btn, ereser_btn;
    /**
     * Each tool has a plain view and a hover button, and both send clicks to onClick. Only the
     * plain views' ids have cases there, so a hover click falls into the default branch and sets
     * modo to 0.
     */
    private ImageButton zoom_btn_hover, sequ_btn_hover, mask_btn_hover, motion_btn_hover, stabi_btn_hover, selecti_btn_hover, ereser_btn_hover;

    public ImageView delete_btn;
    private ImageView sequence;
    private ImageView motion;
    private static float strokeWidth = 4;

    public ImageView imagem_prev;
    /**
     * The seconds text last formatted while the user dragged the speed bar, e.g. "6" for f_vel
     * 6000. NumberFormat.getInstance follows the default locale, so the decimal separator can
     * vary.
     */
    public static String vid_sec = "6";
    public RelativeVisListener sizetoolrl, speedtoolrl;
    public ToolListener escListener;

    /**
     * Static and overwritten on each getInstance call, so it refers to the Activity of the latest
     * call. The tempo badge also reads resources through it.
     */
    public static Activity myActivity;
    RelativeLayout layseekbars;
    private boolean isEnable = true, isSpeed = false;

    public SeekBar seek_tamanho_pincel;
    private SeekBar seekTempo;
    /**
     * Tool code set by onClick: 0 none, 1 motion, 2 stabilizer, 3 mask, 4 select, 5 sequence, 6
     * eraser, 7 zoom. createBrushCursor and BrushSizeSeekListener branch on it.
     */
    public int modo = 0;

    private static final int DEFAULT_SIZE = 64;
    public static final int MIN_SIZE = 24;
    public static final int MAX_SIZE = 240;

    /**
     * Created lazily by getInstance. reset and getBrushSize dereference it without a check, so
     * getInstance must have run before either is called.
     */
    private static Tools_control instance = null;

    public static Tools_control getInstance(Activity parent) {
        if (instance == null) {
            instance = new Tools_control();
        }
        instance.myActivity = parent;

        // Runs on every call, not just the first. Views are looked up again in the new Activity,
        // and a fresh MaskRenderer replaces the old one, dropping any mask drawn before.
        instance.anotherInit();
        // Both branches reach the same static reset, so the instance is always returned with modo
        // 0, no selection rectangle and the brush outline hidden.
        if (instance.modo != 0) {
            reset();
        } else {
            instance.reset();
        }

        return instance;
    }

    /**
     * Overlay alpha from 0 to 255, applied at the end of anotherInit. getOverlayAlpha falls back
     * to the same 150 when no instance exists.
     */
    private int alfa_blur = 150;

    // volta a instancia para nenhuma ferramenta: sem modo, sem area de selecao e sem pincel
    public static void reset() {
        instance.modo = 0;
        instance.T1 = null;
        instance.T2 = null;
        instance.isSelectArea = false;
        instance.isVisible_blur_draw = false;
    }

    /**
     * Point of the last cropToCircle or eraseCircle call; drawOverlay centers the brush outline
     * here.
     */
    private float lastX, lastY;

    /**
     * Gives null both when no instance exists and when the renderer holds no mask, as right after
     * getInstance or after setMaskBitmap(null).
     */
    public static Bitmap getMaskBitmap() {
        if (instance != null)
            return instance.maskRenderer.maskBitmap;
        return null;
    }

    public static int getBrushSize() {
        return instance.tamanho_pincel;
    }

    public static int getOverlayAlpha() {
        return instance == null ? 150 : instance.alfa_blur;
    }

    public static int getOverlayColor() {
        // Paint.getColor returns ARGB, so the color carries the overlay paint's current alpha in
        // its top byte.
        return instance == null ? Color.RED : instance.maskRenderer.getOverlayPaintColor();
    }

    private Tools_control() {
    }

    /**
     * Stores the point first so the next drawOverlay centers the outline on it. The renderer
     * returns null while no mask exists.
     */
    public Bitmap cropToCircle(float x, float y, float scale) {
        lastX = x;
        lastY = y;
        return maskRenderer.cropToCircle(x, y, scale);
    }

    /**
     * The radius is brush size over view scale times 0.1. For example, brush 20 at scale 2 gives
     * 10 × 0.1, a blur radius of 1.
     */
    public BlurMaskFilter createBlurFilter(float resolution) {
        if (maskRenderer != null)
            return maskRenderer.createBlurFilter(resolution);
        else
            return null;

    }

    /**
     * Example: value 6000 asks for progress 4000, and the listener turns that into 10000 - 4000 =
     * 6000, so values from 2000 to 10000 survive the round trip. Below 2000, the requested
     * progress exceeds 8000; the bar caps it at its max, leaving f_vel at 2000.
     */
    public void setTempo(int value) {
        // Each setProgress that changes the value runs TempoSeekListener.onProgressChanged with
        // byUser false, and that recomputes f_vel from the progress, so f_vel is rewritten by each
        // of these calls; the last one therefore takes its progress from value, not f_vel.
        f_vel = value;
        seekTempo.setProgress(1);
        seekTempo.setProgress(2);
        seekTempo.setProgress(10000 - value);
    }

    /**
     * setBitmap copies into a mutable ARGB_8888 bitmap, so later strokes change the copy and not
     * the caller's bitmap.
     */
    public void setMaskBitmap(Bitmap bitmap) {
        if (bitmap == null) {
            maskRenderer.clearBitmap();
        } else {
            maskRenderer.setBitmap(bitmap);
        }
    }

    /**
     * Needs myActivity set before it runs. It builds the paints, binds the views and leaves every
     * tool button disabled until setToolsEnabled(true).
     */
    public void anotherInit() {
        maskRenderer = new MaskRenderer(this);
        imagem_prev = (ImageView) myActivity.findViewById(R.id.detalhesTopo);
        imagem_prev.setVisibility(View.INVISIBLE);
        area = new Paint(Paint.ANTI_ALIAS_FLAG);
        area.setFilterBitmap(true);
        area.setStyle(Paint.Style.STROKE);
        area.setColor(Color.WHITE);
        area.setStrokeWidth(strokeWidth);

        outlinePainter = new Paint(Paint.ANTI_ALIAS_FLAG);
        outlinePainter.setFilterBitmap(true);
        outlinePainter.setStyle(Paint.Style.STROKE);
        outlinePainter.setColor(Color.WHITE);
        outlinePainter.setStrokeWidth(strokeWidth);

        select_circle = new Paint(Paint.ANTI_ALIAS_FLAG);
        select_circle.setFilterBitmap(true);
        select_circle.setStyle(Paint.Style.FILL);
        // setColor also replaces the alpha with the color's own, which is why createBrushCursor
        // sets the alpha again after picking its color.
        select_circle.setAlpha(maskRenderer.getOverlayAlpha());
        select_circle.setColor(maskRenderer.getOverlayPaintColor());

        motion = (ImageView) myActivity.findViewById(R.id.btMovimento);
        motion.setEnabled(false);
        motion.setOnClickListener(this);
        motion_btn_hover = (ImageButton) myActivity.findViewById(R.id.btMovimento_hover);
        motion_btn_hover.setEnabled(false);
        motion_btn_hover.setOnClickListener(this);

        sequence = (ImageView) myActivity.findViewById(R.id.btMovSequence);
        sequence.setEnabled(false);
        sequence.setOnClickListener(this);
        sequ_btn_hover = (ImageButton) myActivity.findViewById(R.id.btMovSequence_hover);
        sequ_btn_hover.setEnabled(false);
        sequ_btn_hover.setOnClickListener(this);

        select_btn = (ImageView) myActivity.findViewById(R.id.btSelect);
        select_btn.setEnabled(false);
        select_btn.setOnClickListener(this);
        selecti_btn_hover = (ImageButton) myActivity.findViewById(R.id.btSelect_hover);
        selecti_btn_hover.setEnabled(false);
        selecti_btn_hover.setOnClickListener(this);

        zoom_btn = (ImageView) myActivity.findViewById(R.id.btZoom);
        zoom_btn.setEnabled(false);
        zoom_btn.setOnClickListener(this);
        zoom_btn_hover = (ImageButton) myActivity.findViewById(R.id.btZoom_hover);
        zoom_btn_hover.setEnabled(false);
        zoom_btn_hover.setOnClickListener(this);

        stabilizer_btn = (ImageView) myActivity.findViewById(R.id.btEstabilizar);
        stabilizer_btn.setEnabled(false);
        stabilizer_btn.setOnClickListener(this);
        stabi_btn_hover = (ImageButton) myActivity.findViewById(R.id.btEstabilizar_hover);
        stabi_btn_hover.setEnabled(false);
        stabi_btn_hover.setOnClickListener(this);

        mask = (ImageView) myActivity.findViewById(R.id.btMask);
        mask.setEnabled(false);
        mask.setOnClickListener(this);
        mask_btn_hover = (ImageButton) myActivity.findViewById(R.id.btMask_hover);
        mask_btn_hover.setEnabled(false);
        mask_btn_hover.setOnClickListener(this);

        ereser_btn = (ImageView) myActivity.findViewById(R.id.btApagarMascara);
        ereser_btn.setEnabled(false);
        ereser_btn.setOnClickListener(this);
        ereser_btn_hover = (ImageButton) myActivity.findViewById(R.id.btApagarMascara_hover);
        ereser_btn_hover.setEnabled(false);
        ereser_btn_hover.setOnClickListener(this);


        MyUtils.getParamsL(myActivity.getApplicationContext(), 210, 170);

        mask.setLayoutParams(MyUtils.getParamsL(myActivity.getApplicationContext(), 64, 47));
        ereser_btn.setLayoutParams(MyUtils.getParamsL(myActivity.getApplicationContext(), 62, 57));
        motion.setLayoutParams(MyUtils.getParamsL(myActivity.getApplicationContext(), 57, 57));
        sequence.setLayoutParams(MyUtils.getParamsL(myActivity.getApplicationContext(), 50, 57));
        stabilizer_btn.setLayoutParams(MyUtils.getParamsL(myActivity.getApplicationContext(), 59, 57));
        select_btn.setLayoutParams(MyUtils.getParamsL(myActivity.getApplicationContext(), 51, 51));
        zoom_btn.setLayoutParams(MyUtils.getParamsL(myActivity.getApplicationContext(), 57, 57));

        delete_btn = (ImageView) myActivity.findViewById(R.id.btDelete);
        delete_btn.setVisibility(View.INVISIBLE);
        delete_btn.setLayoutParams(MyUtils.getParamsL(myActivity.getApplicationContext(), 110, 110));
        delete_btn.setOnClickListener(this);

        seek_tamanho_pincel = (SeekBar) myActivity.findViewById(R.id.seekTamanhoPincel);
        seek_tamanho_pincel.setOnSeekBarChangeListener(new BrushSizeSeekListener(this));
        seekTempo = (SeekBar) myActivity.findViewById(R.id.seekTempoVelocidade);
        // With a max of 8000, progress maps one to one onto f_vel as 10000 - progress.
        seekTempo.setMax(8000);

        seekTempo.setOnSeekBarChangeListener(new TempoSeekListener(this));

        sizetoolrl = (RelativeVisListener) myActivity.findViewById(R.id.subToolTamMascara);
        sizetoolrl.setVisibility(View.INVISIBLE);

        speedtoolrl = (RelativeVisListener) myActivity.findViewById(R.id.subToolVelocidadePreview);
        speedtoolrl.setVisibility(View.GONE);

        layseekbars = (RelativeLayout) myActivity.findViewById(R.id.layseekbars);

        RelativeLayout.LayoutParams ly = MyUtils.getParamsR(myActivity.getApplicationContext(), 1000, 150);

        sizetoolrl.setLayoutParams(ly);
        speedtoolrl.setLayoutParams(ly);

        // The shared layseekbars container collapses only when the changed panel turns INVISIBLE
        // while the other already reports INVISIBLE. Any other pair of states, GONE included,
        // makes it VISIBLE.
        sizetoolrl.setVisibilityChangeListener(new RelativeVisListener.VisibilityChangeListener() {
            @Override
            public void onVisibilityChanged(int visibility) {

                if (visibility == View.INVISIBLE && speedtoolrl.getVisibility() == View.INVISIBLE)
                    layseekbars.setVisibility(View.GONE);
                else
                    layseekbars.setVisibility(View.VISIBLE);
            }
        });

        speedtoolrl.setVisibilityChangeListener(new RelativeVisListener.VisibilityChangeListener() {
            @Override
            public void onVisibilityChanged(int visibility) {

                if (visibility == View.INVISIBLE && sizetoolrl.getVisibility() == View.INVISIBLE)
                    layseekbars.setVisibility(View.GONE);
                else
                    layseekbars.setVisibility(View.VISIBLE);
            }
        });

        // The new renderer's constructor called setColor(Color.RED) after setting the alpha, which
        // overwrote that alpha. Setting the overlay alpha here, afterward, is what leaves it at
        // alfa_blur.
        maskRenderer.clearBitmap();
        maskRenderer.setOverlayAlpha(alfa_blur);

        isSpeed = false;
    }


    /**
     * Must be called before any tool click or seek drag, since onClick and both seek listeners
     * call escListener without a null check.
     */
    public void setToolListener(ToolListener listener) {
        escListener = listener;
    }

    /*
     * verificar quais elementos estao dentro da area selecionada
     * ao ter selecao de um ponto o botao de delete aparece
     */
    public void selectArea(Ponto start, Ponto end, final float scale) {
        // Marks points inside the dragged rectangle and, for a short drag, also points near its
        // start. It sets isSelectArea so drawOverlay shows the rectangle.
        T1 = start;
        T2 = end;

        // get o Rect da selecao
        float inicio_Xt, inicio_Yt, ultimo_Xt, ultimo_Yt;
        // Corners are sorted per axis so a drag in any direction gives a valid Rect. For example,
        // start (50,80) and end (10,20) give left 10, top 20, right 50, bottom 80.
        inicio_Xt = end.getX() < start.getX() ? end.getX() : start.getX();
        inicio_Yt = end.getY() < start.getY() ? end.getY() : start.getY();
        ultimo_Xt = end.getX() > start.getX() ? end.getX() : start.getX();
        ultimo_Yt = end.getY() > start.getY() ? end.getY() : start.getY();

        final Rect rect = new Rect(Math.round(inicio_Xt), Math.round(inicio_Yt), Math.round(ultimo_Xt), Math.round(ultimo_Yt));

        // selecionar os elementos dentro do rect
        isSelectArea = true;
        // Every point gets setSelected, so points outside lose an earlier selection. Rect.contains
        // excludes the right and bottom edges, so a point rounding onto them is not selected.
        Anim_control.getInstance().forEachPonto(new Anim_control.PontoAction() {
            @Override
            public void apply(Ponto ponto) {
                ponto.setSelected(rect.contains(Math.round(ponto.getX()), Math.round(ponto.getY())));
            }
        });

        // se a area de selecao for pequena, verifica os pontos dentro do raio
        if (start.distanceTo(end) <= 20.0 * scale) {
            Anim_control.getInstance().forEachPonto(new Anim_control.PontoAction() {
                @Override
                public void apply(Ponto ponto) {

                    if (ponto.isNear(start, 20.0 * scale)) {
                        ponto.setSelected(true);
                        delete_btn.setVisibility(View.VISIBLE);
                    }
                }
            });
        }

    }

    /**
     * Toggles only the rectangle's drawing; T1 and T2 are kept.
     */
    public void setSelectArea(boolean val) {
        isSelectArea = val;
    }

    private MaskRenderer maskRenderer;

    public Bitmap createSequenceCursor() {
        // Width is tamanho_sequecia + 10 and height is 10, e.g. 74 by 10 for the default size 64.
        Bitmap newBitmap = Bitmap.createBitmap(tamanho_sequecia + 10, 10, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(newBitmap);
        Ponto ponto = new Ponto(5f, 5f, tamanho_sequecia + 5, 5f);

        ponto.drawLine(canvas, 255, 1);
        ponto.drawPoints(canvas, 255, 1);
        return newBitmap;
    }

    public Bitmap createBrushCursor() {
        // The side is twice the brush plus twice the stroke: brush 20 with stroke 4 gives 48. The
        // radius-20 circle sits at center 24, and its 4-pixel outline, centered on the radius,
        // reaches 22, so it fits.
        Bitmap newBitmap = Bitmap.createBitmap(Math.round(getBrushSize() * 2 + strokeWidth * 2), Math.round(getBrushSize() * 2 + strokeWidth * 2), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(newBitmap);
        // drawOverlay may have left a scale-dependent width on this paint, so it is reset to 4.
        outlinePainter.setStrokeWidth(strokeWidth);

        // Red marks mask mode (3); every other mode gets green. setColor also sets the alpha, so
        // the overlay's alpha is put back after it and the image stays visible under the brush.
        if (modo == 3) {
            select_circle.setColor(Color.RED);
        } else {
            select_circle.setColor(Color.GREEN);
        }
        select_circle.setAlpha(maskRenderer.getOverlayAlpha());
        canvas.drawCircle(Math.round(newBitmap.getWidth() / 2f), Math.round(newBitmap.getHeight() / 2f), getBrushSize(), select_circle);
        canvas.drawCircle(Math.round(newBitmap.getWidth() / 2f), Math.round(newBitmap.getHeight() / 2f), getBrushSize(), outlinePainter);

        return newBitmap;
    }

    /**
     * Keeps maskBitmap and the maskCanvas that draws into it. setBitmap and renderErase replace
     * both together, while clearBitmap drops only the bitmap, which is why renderErase tests
     * maskBitmap before it touches maskCanvas.
     */
    private class MaskRenderer {
        private Canvas maskCanvas;
        public Bitmap maskBitmap;

        /**
         * Fraction of the brush radius used as the blur radius by createBlurFilter. overlayPaint
         * keeps the fixed 0.1 filter built from it, while eraserPaint gets a fresh filter on each
         * stroke.
         */
        private float blurRadius = .1f;
        private BlurMaskFilter blurFilter = new BlurMaskFilter(blurRadius, BlurMaskFilter.Blur.NORMAL);

        private Paint eraserPaint;
        private Paint overlayPaint;

        final Tools_control owner;

        protected MaskRenderer(Tools_control owner) {
            this.owner = owner;
            eraserPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            overlayPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

            overlayPaint.setAntiAlias(true);
            overlayPaint.setFilterBitmap(true);
            overlayPaint.setStyle(Paint.Style.FILL);
            overlayPaint.setAlpha(alfa_blur);
            overlayPaint.setColor(Color.RED);
            overlayPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OVER));

            overlayPaint.setMaskFilter(blurFilter);

            eraserPaint.setStyle(Paint.Style.FILL);
            eraserPaint.setFilterBitmap(true);
            eraserPaint.setColor(Color.RED);
            eraserPaint.setMaskFilter(blurFilter);

        }

        public int getOverlayPaintColor() {
            return overlayPaint.getColor();
        }

        /**
         * Creates an empty frame-sized mask on first use. It returns the part of the new circle
         * not already covered by the mask, then adds the circle to the mask.
         */
        public Bitmap renderErase(float px, float py, float scale) {
            if (maskBitmap == null) {
                maskBitmap = Bitmap.createBitmap(Anim_control.getFrameWidth(), Anim_control.getFrameHeight(), Bitmap.Config.ARGB_8888);
                maskCanvas = new Canvas(maskBitmap);
            }
            // A new filter on each stroke keeps the blur in proportion to the current brush size
            // and scale.
            eraserPaint.setMaskFilter(createBlurFilter(scale));
            Bitmap temp = Bitmap.createBitmap(maskBitmap.getWidth(), maskBitmap.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(temp);

            eraserPaint.setXfermode(null);

            // Radius is brush over scale, e.g. 20 at scale 2 draws 10, the same radius drawOverlay
            // uses for the outline.
            canvas.drawCircle(px, py, getBrushSize() * (1 / (scale)), eraserPaint);
            eraserPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));

            // DST_OUT keeps temp's circle only where the mask is transparent, so temp ends up
            // holding just the newly covered pixels.
            canvas.drawBitmap(maskBitmap, 0, 0, eraserPaint);

            eraserPaint.setXfermode(null);
            // The Xfermode is cleared first because it still holds DST_OUT; plain compositing adds
            // the circle to the mask.
            maskCanvas.drawCircle(px, py, getBrushSize() * (1 / (scale)), eraserPaint);
            return temp;
        }

        public BlurMaskFilter createBlurFilter(float scale) {
            float radius = getBrushSize() * (1 / (scale));
            return new BlurMaskFilter(radius * blurRadius, BlurMaskFilter.Blur.NORMAL);
        }

        public void setOverlayAlpha(int value) {
            overlayPaint.setAlpha(value);
        }

        public void setBitmap(Bitmap bitmap) {
            maskBitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
            maskCanvas = new Canvas(maskBitmap);
        }

        public int getOverlayAlpha() {
            return overlayPaint.getAlpha();
        }

        /**
         * Returns the mask's pixels inside the circle and removes them from the mask; gives null
         * when no mask exists.
         */
        public Bitmap cropToCircle(float px, float py, float scale) {
            if (maskBitmap == null) {
                return null;
            }
            Bitmap temp = Bitmap.createBitmap(maskBitmap.getWidth(), maskBitmap.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(temp);

            eraserPaint.setMaskFilter(createBlurFilter(scale));
            // The last call left CLEAR on this shared paint; without this reset the circle would
            // wipe temp instead of painting it.
            eraserPaint.setXfermode(null);

            canvas.drawCircle(px, py, getBrushSize() * (1 / (scale)), eraserPaint);
            // DST_IN keeps the circle only where the mask has alpha, so temp becomes the mask cut
            // to the circle.
            eraserPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));

            canvas.drawBitmap(maskBitmap, 0, 0, eraserPaint);

            // CLEAR zeroes the same circle in the mask, so what was returned no longer exists
            // there, and eraserPaint keeps CLEAR after return.
            eraserPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
            maskCanvas.drawCircle(px, py, getBrushSize() * (1 / (scale)), eraserPaint);

            return temp;
        }

        /**
         * Composites the mask over the caller's frame through overlayPaint with its alpha; draws
         * nothing while there is no mask.
         */
        public void drawOverlayOn(Bitmap bitmap) {
            if (maskBitmap != null) {
                Canvas canvas = new Canvas(bitmap);
                canvas.drawBitmap(maskBitmap, 0, 0, overlayPaint);
            }
        }

        /**
         * Afterwards cropToCircle returns null and renderErase starts a new blank mask.
         */
        public void clearBitmap() {
            if (maskBitmap != null) {
                maskBitmap = null;
            }
        }
    }

    /**
     * Paints in this order onto the caller's bitmap: the mask overlay, then the dashed selection
     * rectangle, then the brush outline.
     */
    public void drawOverlay(Bitmap bitmap, float scale) {
        maskRenderer.drawOverlayOn(bitmap);
        Canvas c = new Canvas(bitmap);
        // The stroke thins with zoom but never below half of 4. For example, scale 1 gives 4,
        // scale 4 gives max(1, 2) = 2, and scale 0.5 gives 8.
        final float tamStroke = Math.max(strokeWidth / scale, strokeWidth / 2);
        ////// desenha area de selecção
        if (T1 != null && T2 != null && isSelectArea) {
            // Dashes are TriBitmap.size / scale long with gaps twice that, so their on-screen
            // length does not change with scale.
            float intervals[] = new float[2];
            intervals[0] = TriBitmap.size / scale;
            intervals[1] = TriBitmap.size * 2f / scale;

            area.setPathEffect(new DashPathEffect(intervals, 0));
            area.setStrokeWidth(tamStroke);
            c.drawRect(T1.getX(), T1.getY(), T2.getX(), T2.getY(), area);
            Log.w("-----tamStroke", "" + tamStroke);
        }
        ///// desenha circunferencia do pincel
        if (isVisible_blur_draw) {
            outlinePainter.setStrokeWidth(tamStroke);
            // Radius brush over scale matches the circle that renderErase and cropToCircle edit at
            // the same scale.
            c.drawCircle(lastX, lastY, getBrushSize() * 1 / scale, outlinePainter);
        }
    }

    // desmarca todos os pontos
    class DeselectAction implements Anim_control.PontoAction {
        final Tools_control owner;

        DeselectAction(Tools_control owner) {
            this.owner = owner;
        }

        @Override
        public void apply(Ponto ponto) {
            ponto.setSelected(false);
        }
    }

    /**
     * T1, T2 and isSelectArea are left as they are, so the rectangle keeps drawing until reset or
     * setSelectArea(false).
     */
    public void clearSelection() {
        Anim_control.getInstance().forEachPonto(new DeselectAction(this));
        delete_btn.setVisibility(View.INVISIBLE);
    }

    public void setBrushVisible(boolean flag) {
        isVisible_blur_draw = flag;
    }

    public void setDeleteVisible(boolean flag) {
        delete_btn.setVisibility(flag ? View.VISIBLE : View.INVISIBLE);
    }

    public Bitmap eraseCircle(float px, float py, float scale) {

        lastX = px;
        lastY = py;

        return maskRenderer.renderErase(px, py, scale);
    }

    public void setSizeToolVisible(boolean flag) {
        sizetoolrl.setVisibility(flag ? View.VISIBLE : View.INVISIBLE);
    }

    public void setSpeedToolVisible(boolean flag) {
        // Showing the speed panel hides the size panel, but hiding it leaves the size panel
        // unchanged.
        if (flag)
            sizetoolrl.setVisibility(View.INVISIBLE);

        speedtoolrl.setVisibility(flag ? View.VISIBLE : View.INVISIBLE);
    }

    public int getSequenceSize() {
        return tamanho_sequecia;
    }

    public int getCurrentMode() {
        return this.modo;
    }

    /**
     * Only a change from disabled to enabled ends speed mode and hides the panels and the delete
     * button. The hover buttons are not touched here.
     */
    public void setToolsEnabled(final boolean enabled) {
        if (enabled && !isEnable) {
            isSpeed = false;
            sizetoolrl.setVisibility(View.INVISIBLE);
            speedtoolrl.setVisibility(View.INVISIBLE);
            delete_btn.setVisibility(View.INVISIBLE);
        }
        isEnable = enabled;
        stabilizer_btn.setEnabled(enabled);
        motion.setEnabled(enabled);
        sequence.setEnabled(enabled);
        mask.setEnabled(enabled);
        ereser_btn.setEnabled(enabled);
        select_btn.setEnabled(enabled);
        zoom_btn.setEnabled(enabled);
    }

    public boolean isSpeedMode() {
        return this.isSpeed;
    }

    /**
     * The listener is told only when one is set, unlike in onClick.
     */
    public void stopSpeedMode() {
        isSpeed = false;
        speedtoolrl.setVisibility(View.INVISIBLE);

        if (escListener != null)
            escListener.onSpeedStop();
    }

    public void startSpeedMode() {
        isSpeed = true;
        this.speedtoolrl.setVisibility(View.VISIBLE);
        this.sizetoolrl.setVisibility(View.INVISIBLE);

        if (escListener != null)
            escListener.onSpeedStart();
    }


    @Override
    public void onClick(View v) {
        // Every click first hides the panels and the delete button and clears mascara_ativada;
        // only the eraser branch sets it back to true.
        sizetoolrl.setVisibility(View.INVISIBLE);
        speedtoolrl.setVisibility(View.INVISIBLE);
        delete_btn.setVisibility(View.INVISIBLE);

        JavaActivity.setPlayicon();

        mascara_ativada = false;

        switch (v.getId()) {
            case R.id.btMovimento:
                clearSelection();
                unpress();
                JavaActivity.maskOverlay.setVisibility(View.GONE);
                // Each tool branch calls stopSpeedMode, so onSpeedStop reaches the listener on
                // every tool click, even when speed mode was off.
                stopSpeedMode();
                modo = 1;
                escListener.onMotionSelected();
                break;

            case R.id.btMovSequence:
                clearSelection();
                unpress();
                stopSpeedMode();
                modo = 5;
                sizetoolrl.setVisibility(View.VISIBLE);
                // Range 0 to 216 covers sizes 24 to 240, so the default 64 becomes progress 40.
                // setProgress here is not by the user and BrushSizeSeekListener ignores it, which
                // is why onSizeChanged is called directly below.
                seek_tamanho_pincel.setMax(MAX_SIZE - MIN_SIZE);
                seek_tamanho_pincel.setProgress(tamanho_sequecia - MIN_SIZE);
                escListener.onSequenceSelected();
                escListener.onSizeChanged(tamanho_sequecia, createSequenceCursor());
                break;
            case R.id.btSelect:
                unpress();
                JavaActivity.maskOverlay.setVisibility(View.GONE);
                clearSelection();
                stopSpeedMode();
                modo = 4;
                escListener.onSelectSelected();
                break;

            case R.id.btApagarMascara:
                unpress();
                JavaActivity.maskOverlay.setVisibility(View.VISIBLE);
                clearSelection();
                stopSpeedMode();
                mascara_ativada = true;
                modo = 6;
                sizetoolrl.setVisibility(View.VISIBLE);
                // Max 97 with offset 3 gives brushes 3 to 100, so brush 20 becomes progress 17.
                seek_tamanho_pincel.setMax(97);
                seek_tamanho_pincel.setProgress(tamanho_pincel - 3);
                escListener.onEraserSelected();
                escListener.onBrushChanged(getBrushSize(), createBrushCursor());
                break;

            case R.id.btMask:
                unpress();
                JavaActivity.maskOverlay.setVisibility(View.VISIBLE);
                clearSelection();
                stopSpeedMode();
                modo = 3;
                sizetoolrl.setVisibility(View.VISIBLE);
                seek_tamanho_pincel.setMax(97);
                seek_tamanho_pincel.setProgress(tamanho_pincel - 3);
                escListener.onMaskSelected();
                escListener.onBrushChanged(getBrushSize(), createBrushCursor());
                break;

            // Unlike the other tools, zoom keeps the current point selection.
            case R.id.btZoom:
                unpress();
                JavaActivity.maskOverlay.setVisibility(View.GONE);
                stopSpeedMode();
                modo = 7;
                escListener.onZoomSelected();
                break;

            case R.id.btEstabilizar:
                clearSelection();
                unpress();
                JavaActivity.maskOverlay.setVisibility(View.GONE);
                stopSpeedMode();
                modo = 2;
                escListener.onStabilizerSelected();
                break;

            // modo is left unchanged, so the current tool stays active after a delete.
            case R.id.btDelete:
                stopSpeedMode();
                escListener.onDeleteSelected();
                break;

            default:
                modo = 0;
                break;
        }
    }

    /**
     * True only between an eraser click and the next click on any tool view.
     */
    public boolean mascara_ativada = false;

    public void unpress() {
    }


    /**
     * Size callbacks carry a freshly drawn cursor bitmap, except onSizeChanged on release of the
     * size bar, which passes null.
     */
    public interface ToolListener {
        void onSizeChanged(int size, Bitmap cursor);

        void onTempoChanged(int tempo);

        void onTempoCommitted(int tempo);

        void onBrushChanged(int size, Bitmap cursor);

        void onMotionSelected();

        void onSequenceSelected();

        void onSelectSelected();

        void onMaskSelected();

        void onEraserSelected();

        void onZoomSelected();

        void onSpeedStart();

        void onSpeedStop();

        void onDeleteSelected();

        void onStabilizerSelected();
    }

    class TempoSeekListener implements SeekBar.OnSeekBarChangeListener {
        final Tools_control owner;

        TempoSeekListener(Tools_control owner) {
            this.owner = owner;
        }

        public void onProgressChanged(SeekBar seekBar, int progress, boolean byUser) {
            // Runs for setTempo's programmatic changes too, so f_vel always follows the bar. For
            // example, progress 0 gives 10000 and progress 8000 gives 2000. The badge is drawn
            // only for user drags.
            owner.f_vel = 10000 - Math.round(8000 * (progress / ((float) seekBar.getMax())));
            if (byUser) {
                NumberFormat formart = NumberFormat.getInstance();
                formart.setMaximumFractionDigits(1);
                // The badge bitmap takes imagem_prev's current size, so the view must already be
                // laid out.
                Bitmap t = Bitmap.createBitmap(owner.imagem_prev.getWidth(), owner.imagem_prev.getHeight(), Bitmap.Config.ARGB_8888);
                Canvas c = new Canvas(t);

                Paint strock_tool = new Paint(Paint.ANTI_ALIAS_FLAG);
                Paint text_tool = new Paint(Paint.ANTI_ALIAS_FLAG);

                strock_tool.setFilterBitmap(true);
                strock_tool.setColor(ResourcesCompat.getColor(myActivity.getResources(), R.color.colorPrimaryDark, null));
                strock_tool.setStyle(Paint.Style.FILL);

                float xc = (t.getWidth() / 2);
                float yc = (t.getHeight() / 2);
                // The radius is half the height minus 2, so the 4-pixel white outline drawn next
                // stays inside the bitmap.
                c.drawCircle(xc, yc, (c.getHeight() / 2) - 2, strock_tool);

                strock_tool.setColor(Color.WHITE);
                strock_tool.setStyle(Paint.Style.STROKE);
                strock_tool.setStrokeWidth(4);
                c.drawCircle(xc, yc, (c.getHeight() / 2) - 2, strock_tool);

                text_tool.setColor(Color.WHITE);
                text_tool.setTextAlign(Paint.Align.CENTER);
                text_tool.setTextSize(30);
                text_tool.setFakeBoldText(true);


                vid_sec = formart.format(owner.f_vel / 1000f);

                // Ascent is negative, so subtracting half of descent plus ascent from the center
                // puts the baseline where the text is vertically centered.
                c.drawText(formart.format(owner.f_vel / 1000f) + "s", Math.round(c.getWidth() / 2f), Math.round((c.getHeight() / 2f) - ((text_tool.descent() + text_tool.ascent()) / 2)), text_tool);

                owner.imagem_prev.setImageBitmap(t);
                escListener.onTempoChanged(owner.f_vel);
            }
        }

        public void onStartTrackingTouch(SeekBar seekBar) {
            // The preview badge is visible only while a drag is in progress.
            owner.imagem_prev.setVisibility(View.VISIBLE);
        }

        public void onStopTrackingTouch(SeekBar seekBar) {
            // onTempoCommitted fires once per release with the final f_vel, after the
            // onTempoChanged calls made during the drag.
            owner.imagem_prev.setVisibility(View.INVISIBLE);
            // propaga valor de para cada objeto da lista
            escListener.onTempoCommitted(owner.f_vel);
        }
    }

    class BrushSizeSeekListener implements SeekBar.OnSeekBarChangeListener {
        final Tools_control owner;

        BrushSizeSeekListener(Tools_control owner) {
            this.owner = owner;
        }

        public void onProgressChanged(SeekBar seekBar, int progress, boolean byUser) {
            if (byUser) {
                // Only modes 5, 6 and 3 react; in every other mode drags change nothing.
                switch (owner.modo) {
                    case 5:
                        owner.tamanho_sequecia = MIN_SIZE + progress;
                        escListener.onSizeChanged(owner.tamanho_sequecia, owner.createSequenceCursor());
                        break;
                    case 6:
                        owner.tamanho_pincel = progress + 3;
                        escListener.onBrushChanged(owner.tamanho_pincel, owner.createBrushCursor());
                        break;
                    case 3:
                        owner.tamanho_pincel = progress + 3;
                        escListener.onBrushChanged(owner.tamanho_pincel, owner.createBrushCursor());
                        break;
                    default:
                        break;
                }
            }
        }

        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        public void onStopTrackingTouch(SeekBar seekBar) {
            // Fires on every release in any mode with the sequence size and a null cursor, even
            // when the drag changed the brush.
            escListener.onSizeChanged(owner.tamanho_sequecia, null);
        }
    }
}
