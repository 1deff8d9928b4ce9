/*
 * Drives the editor screen under Robolectric to check how JavaActivity, Tools_control and
 * Anim_control work together. Each test starts a screen through start, acts through clicks, the
 * seek bars' own listeners and public Tools_control methods, and reads visibility, mode numbers,
 * sizes, cursor bitmaps and mask pixels. The numbers these tests pin are the contract any change
 * to those classes must keep.
 */
package com.alvivel.livemotion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.alvivel.livemotion.controllers.Anim_control;
import com.alvivel.livemotion.controllers.Tools_control;
import com.alvivel.livemotion.myPonto.Ponto;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Anim_control is a singleton shared by every test in the process; starting with a photo gives it
 * a new frame and so an empty point list.
 */
@RunWith(RobolectricTestRunner.class)
public class JavaActivityTest {

    @Rule
    public TemporaryFolder pasta = new TemporaryFolder();

    private JavaActivity a;
    private Tools_control tools;

    // a 200 x 150 blue photo, or none
    private void start(boolean comFoto) throws Exception {
        // The photo is written as a PNG in a temporary folder and passed as a file Uri, the same
        // route the app takes for real images.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), JavaActivity.class);
        if (comFoto) {
            Bitmap foto = Bitmap.createBitmap(200, 150, Bitmap.Config.ARGB_8888);
            foto.eraseColor(Color.BLUE);
            File f = pasta.newFile();
            FileOutputStream out = new FileOutputStream(f);
            foto.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();
            intent.setData(Uri.fromFile(f));
        }
        a = Robolectric.buildActivity(JavaActivity.class, intent).setup().get();
        // tools is package-private on JavaActivity and reachable only because the test shares its
        // package.
        tools = a.tools;
    }

    private void click(int id) {
        a.findViewById(id).performClick();
    }

    private int vis(int id) {
        return a.findViewById(id).getVisibility();
    }

    private SeekBar.OnSeekBarChangeListener listenerOf(int id) {
        // This is the listener Tools_control attached, so tests call it directly with fromUser
        // true instead of moving the bar.
        return shadowOf((SeekBar) a.findViewById(id)).getOnSeekBarChangeListener();
    }

    private Bitmap cursor() {
        return ((BitmapDrawable) ((ImageView) a.findViewById(R.id.cursorPreview)).getDrawable()).getBitmap();
    }

    private int icon() {
        // Robolectric records the resource a drawable came from, which tells the play and pause
        // icons apart.
        return shadowOf(((ImageView) a.findViewById(R.id.btPlay)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void startWithPhotoEnablesToolsAndSetsFrame() throws Exception {
        start(true);
        assertTrue(a.findViewById(R.id.btMask).isEnabled());
        assertTrue(a.findViewById(R.id.btZoom).isEnabled());
        assertEquals(200, Anim_control.getFrameWidth());
        assertEquals(150, Anim_control.getFrameHeight());
        assertNotNull(((ImageView) a.findViewById(R.id.foto)).getDrawable());
        // Mode 0 is the state with no tool chosen.
        assertEquals(0, tools.getCurrentMode());
    }

    @Test
    public void startWithoutPhotoLeavesToolsDisabled() throws Exception {
        start(false);
        assertFalse(a.findViewById(R.id.btMask).isEnabled());
        assertFalse(a.findViewById(R.id.btMovimento).isEnabled());
    }

    @Test
    public void eachToolSetsModePanelsAndOverlay() throws Exception {
        start(true);
        // id, mode, size panel, mask overlay, seek-bar max (-1: not checked)
        int[][] casos = {
                {R.id.btMask, 3, View.VISIBLE, View.VISIBLE, 97},
                {R.id.btMovimento, 1, View.INVISIBLE, View.GONE, -1},
                {R.id.btApagarMascara, 6, View.VISIBLE, View.VISIBLE, 97},
                {R.id.btMovSequence, 5, View.VISIBLE, View.VISIBLE, Tools_control.MAX_SIZE - Tools_control.MIN_SIZE},
                {R.id.btSelect, 4, View.INVISIBLE, View.GONE, -1},
                {R.id.btEstabilizar, 2, View.INVISIBLE, View.GONE, -1},
                {R.id.btZoom, 7, View.INVISIBLE, View.GONE, -1},
                // delete keeps the current tool
                {R.id.btDelete, 7, View.INVISIBLE, View.GONE, -1},
        };
        // Rows run in order on one screen, so state carries over; the delete row expects mode 7
        // only because zoom came just before it.
        for (int[] c : casos) {
            click(c[0]);
            assertEquals(c[1], tools.getCurrentMode());
            assertEquals(c[2], vis(R.id.subToolTamMascara));
            assertEquals(View.INVISIBLE, vis(R.id.subToolVelocidadePreview));
            // The overlay shows only for modes 3, 6 and 5 (mask, erase, sequence); every other
            // tool sets it GONE.
            assertEquals(c[3], JavaActivity.maskOverlay.getVisibility());
            // layseekbars is hidden once both panels are hidden
            assertEquals(c[2] == View.VISIBLE ? View.VISIBLE : View.GONE, vis(R.id.layseekbars));
            // The bar's max is expected to change with the tool: 97 for mask and erase, MAX_SIZE -
            // MIN_SIZE for sequence.
            if (c[4] >= 0)
                assertEquals(c[4], tools.seek_tamanho_pincel.getMax());
            assertEquals(c[1] == 6, tools.mascara_ativada);
        }
    }

    @Test
    public void brushBarSetsSizeAndCursorInMaskAndSequenceModes() throws Exception {
        start(true);
        // One listener serves every tool, so a progress change must act according to the mode
        // current at that moment.
        SeekBar.OnSeekBarChangeListener l = listenerOf(R.id.seekTamanhoPincel);

        click(R.id.btMask);
        // Progress 17 in mask mode gives brush size 20 and a 48-pixel cursor with a red centre at
        // alpha 150.
        l.onProgressChanged(tools.seek_tamanho_pincel, 17, true);
        assertEquals(20, Tools_control.getBrushSize());
        assertEquals(48, cursor().getWidth());
        assertEquals(Color.argb(150, 255, 0, 0), cursor().getPixel(24, 24));

        click(R.id.btApagarMascara);
        // Switching to erase keeps the bar at 17 and only recolours the centre green.
        assertEquals(17, tools.seek_tamanho_pincel.getProgress());
        assertEquals(Color.argb(150, 0, 255, 0), cursor().getPixel(24, 24));

        click(R.id.btMovSequence);
        // In sequence mode progress 40 gives size 64 and a 74 by 10 cursor with a white middle
        // pixel.
        l.onProgressChanged(tools.seek_tamanho_pincel, 40, true);
        assertEquals(64, tools.getSequenceSize());
        assertEquals(74, cursor().getWidth());
        assertEquals(10, cursor().getHeight());
        assertEquals(Color.WHITE, cursor().getPixel(37, 5));

        l.onStopTrackingTouch(tools.seek_tamanho_pincel);
        assertNull(cursor());

        // other tools leave both sizes alone
        click(R.id.btMovimento);
        l.onProgressChanged(tools.seek_tamanho_pincel, 90, true);
        assertEquals(20, Tools_control.getBrushSize());
        assertEquals(64, tools.getSequenceSize());
    }

    @Test
    public void playButtonAndTempoBar() throws Exception {
        start(true);
        // The point exists before the tempo commit, so the test can check that the commit reaches
        // Anim_control's points.
        Ponto p = new Ponto(10, 10, 30, 30);
        Anim_control.getInstance().addPonto(p);

        click(R.id.btPlay);
        assertTrue(tools.isSpeedMode());
        assertEquals(View.VISIBLE, vis(R.id.subToolVelocidadePreview));
        assertEquals(View.VISIBLE, vis(R.id.layseekbars));
        assertEquals(android.R.drawable.ic_media_pause, icon());

        SeekBar tempo = (SeekBar) a.findViewById(R.id.seekTempoVelocidade);
        SeekBar.OnSeekBarChangeListener l = listenerOf(R.id.seekTempoVelocidade);
        l.onStartTrackingTouch(tempo);
        assertEquals(View.VISIBLE, tools.imagem_prev.getVisibility());
        l.onProgressChanged(tempo, 2000, true);
        // Progress 2000 is expected to give f_vel 8000 and vid_sec "8".
        assertEquals(8000, tools.f_vel);
        assertEquals("8", Tools_control.vid_sec);
        Bitmap bolha = ((BitmapDrawable) tools.imagem_prev.getDrawable()).getBitmap();
        assertEquals(tools.imagem_prev.getWidth(), bolha.getWidth());
        l.onStopTrackingTouch(tempo);
        assertEquals(View.INVISIBLE, tools.imagem_prev.getVisibility());
        // Stopping the touch commits the tempo, which onTempoCommitted writes into every point.
        assertEquals(8000, p.tempo);

        // setTempo works the other way, from a tempo to the bar: 5000 gives progress 5000.
        tools.setTempo(5000);
        assertEquals(5000, tools.f_vel);
        assertEquals(5000, tempo.getProgress());

        click(R.id.btPlay);
        assertFalse(tools.isSpeedMode());
        // With speed mode off and no tool panel open, the seek-bar row is GONE and the icon
        // returns through onSpeedStop.
        assertEquals(View.GONE, vis(R.id.layseekbars));
        assertEquals(android.R.drawable.ic_media_play, icon());
    }

    @Test
    public void paintingAndErasingTheMask() throws Exception {
        start(true);
        click(R.id.btMask);
        // Picking a size does not create the mask; it is expected to appear on the first stroke.
        listenerOf(R.id.seekTamanhoPincel).onProgressChanged(tools.seek_tamanho_pincel, 17, true);
        assertNull(Tools_control.getMaskBitmap());

        // The return holds only the pixels this stroke added, while the shared mask, sized like
        // the 200 by 150 frame, keeps every stroke.
        Bitmap novo = tools.eraseCircle(50, 50, 1);
        Bitmap mask = Tools_control.getMaskBitmap();
        assertEquals(200, mask.getWidth());
        assertEquals(255, Color.alpha(mask.getPixel(50, 50)));
        assertEquals(0, Color.alpha(mask.getPixel(150, 100)));
        assertEquals(255, Color.alpha(novo.getPixel(50, 50)));
        // a second stroke on the same place adds nothing new
        assertEquals(0, Color.alpha(tools.eraseCircle(50, 50, 1).getPixel(50, 50)));

        // On black, masked pixels are expected to turn red and unmasked ones to stay untouched.
        Bitmap tela = Bitmap.createBitmap(200, 150, Bitmap.Config.ARGB_8888);
        tela.eraseColor(Color.BLACK);
        tools.drawOverlay(tela, 1);
        assertTrue(Color.red(tela.getPixel(50, 50)) > 100);
        assertEquals(Color.BLACK, tela.getPixel(150, 100));

        // cropToCircle gives the mask under the brush and takes it out of the mask, every call
        tools.eraseCircle(120, 80, 1);
        assertEquals(255, Color.alpha(tools.cropToCircle(50, 50, 1).getPixel(50, 50)));
        assertEquals(0, Color.alpha(mask.getPixel(50, 50)));
        assertEquals(255, Color.alpha(tools.cropToCircle(120, 80, 1).getPixel(120, 80)));
        assertEquals(0, Color.alpha(mask.getPixel(120, 80)));

        // Null clears the mask; a non-null bitmap is expected to be copied in, so later changes to
        // novo don't reach the mask.
        tools.setMaskBitmap(null);
        assertNull(Tools_control.getMaskBitmap());
        tools.setMaskBitmap(novo);
        assertNotSame(novo, Tools_control.getMaskBitmap());
        assertEquals(255, Color.alpha(Tools_control.getMaskBitmap().getPixel(50, 50)));
    }

    @Test
    public void selectingPontosAndDeletingThem() throws Exception {
        start(true);
        Anim_control anim = Anim_control.getInstance();
        Ponto dentro = new Ponto(20, 20, 40, 40), fora = new Ponto(100, 100, 120, 90);
        anim.addPonto(dentro);
        anim.addPonto(fora);

        // a rectangle drawn from its bottom-right corner
        tools.selectArea(new Ponto(60, 60, 0, 0), new Ponto(10, 10, 0, 0), 1);
        // Corner order does not matter: the rectangle from (60, 60) to (10, 10) still takes the
        // start at (20, 20), but not the start at (100, 100).
        assertTrue(dentro.isSelected());
        assertFalse(fora.isSelected());

        // Delete is expected to remove the selected point, leaving only fora.
        click(R.id.btDelete);
        final int[] restam = {0};
        anim.forEachPonto(new Anim_control.PontoAction() {
            @Override
            public void apply(Ponto ponto) {
                restam[0]++;
                assertFalse(ponto.isSelected());
            }
        });
        assertEquals(1, restam[0]);

        // a tap selects only the points within its radius and shows the delete button
        Ponto perto = new Ponto(105, 110, 0, 0), longe = new Ponto(10, 10, 0, 0);
        anim.addPonto(longe);
        // Equal corners make a tap: perto is hypot(5, 10) = 11.2 from fora's start and about 138
        // from longe's, and only fora is expected to be chosen.
        tools.selectArea(perto, perto, 1);
        assertTrue(fora.isSelected());
        assertFalse(longe.isSelected());
        assertEquals(View.VISIBLE, vis(R.id.btDelete));
    }

    @Test
    public void newScreenStartsWithNoTool() throws Exception {
        start(true);
        click(R.id.btMask);
        // Leaves a selection and a visible brush on the first screen; the new screen must draw
        // neither.
        tools.selectArea(new Ponto(10, 10, 0, 0), new Ponto(90, 90, 0, 0), 1);
        tools.setBrushVisible(true);

        start(true);
        assertEquals(0, tools.getCurrentMode());
        Bitmap tela = Bitmap.createBitmap(200, 150, Bitmap.Config.ARGB_8888);
        tools.drawOverlay(tela, 1);
        // The old rectangle's left edge, right edge and inside all stay transparent, so neither
        // selection nor brush carries over.
        assertEquals(0, Color.alpha(tela.getPixel(10, 50)));
        assertEquals(0, Color.alpha(tela.getPixel(90, 50)));
        assertEquals(0, Color.alpha(tela.getPixel(50, 70)));
    }
}
