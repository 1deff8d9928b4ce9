/*
 * Holds one mutable static pixel size shared by every user of the class.
 */
package com.alvivel.livemotion.myPonto;

public class TriBitmap {

    /// tamanho em pixels, usado tambem pelos tracos do retangulo de selecao
    public static int size = 10;
}
