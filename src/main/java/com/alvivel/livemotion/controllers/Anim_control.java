/*
 * Keeps the process-wide animation model: one lazily created instance holding the current frame
 * bitmap and the list of motion points. Setting a frame empties the list. Points are added,
 * visited through a PontoAction callback, or removed by their selected flag.
 */
package com.alvivel.livemotion.controllers;

import android.graphics.Bitmap;

import com.alvivel.livemotion.myPonto.Ponto;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * The animation's model: its frame, the photo being edited, and its motion points.
 */
public class Anim_control {

    private static Anim_control instance = null;

    private Bitmap frame;
    private final ArrayList<Ponto> pontos = new ArrayList<Ponto>();

    public static Anim_control getInstance() {
        if (instance == null) {
            instance = new Anim_control();
        }
        return instance;
    }

    private Anim_control() {
    }

    /**
     * A new frame starts a new animation, so the points of the last one are dropped.
     */
    public void setFrame(Bitmap bitmap) {
        frame = bitmap;
        pontos.clear();
    }

    public static int getFrameWidth() {
        // Needs a frame set through setFrame first; the static getters read the shared instance.
        return getInstance().frame.getWidth();
    }

    public static int getFrameHeight() {
        return getInstance().frame.getHeight();
    }

    public void addPonto(Ponto ponto) {
        pontos.add(ponto);
    }

    /**
     * The action must not add or remove points, as the ArrayList iterator would then throw
     * ConcurrentModificationException.
     */
    public void forEachPonto(PontoAction action) {
        for (Ponto ponto : pontos) {
            action.apply(ponto);
        }
    }

    // apaga os pontos selecionados
    public void removeSelected() {
        // Removing through the iterator is what allows points to be dropped while walking the
        // list.
        Iterator<Ponto> it = pontos.iterator();
        while (it.hasNext()) {
            if (it.next().isSelected())
                it.remove();
        }
    }

    public interface PontoAction {
        void apply(Ponto ponto);
    }
}
